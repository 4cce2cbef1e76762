/*
 * Downloads an XML feed and replaces every row of the App table with one row per rss/apps/app
 * element. XMLActionParser routes elements by path to two callbacks: the child callback stores
 * each child element's trimmed text in mCurrentApp under the element's name, and the app callback
 * starts a fresh map when an app opens and inserts it as a row when it closes. The delete and all
 * inserts share one transaction, so the table changes only if the whole parse succeeds.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.sax2.Driver;

/**
 * Rebuilds the App table (the publisher's other apps) from a feed; setDatabase and setUrl must be
 * called before running.
 */
public class AppParser implements Runnable {
	private static String TAG = "AppParser";
	private Database mDatabase;

	private String mUrl;
	private XMLActionParser mHandler = new XMLActionParser();
	public LoadingProgressCallback mOnProgress;

	public AppParser() {
		// Both callbacks already exist here, because field initializers run before the constructor
		// body even though they are declared below it.
		mHandler.registerCallback(mAppCallback);
		mHandler.registerCallback(mAppContentsCallback);
	}

	private boolean success = false;

	public void setDatabase(Database database) {
		mDatabase = database;
	}

	public void setUrl(String urlToRssFeed) {
		mUrl = urlToRssFeed;
	}

	@Override
	public void run() {

		// The transaction opens before the delete, so a failed download rolls the delete back too.
		mDatabase.mDb.beginTransaction();
		mDatabase.mDb.delete("App", null, null);
		Log.i(TAG, "Reading Url: " + mUrl);

		try {
			if (mOnProgress != null) {
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			XMLReader parser = new Driver();

			URL url = new URL(mUrl);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(60000);

			parser.setContentHandler(mHandler);
			parser.parse(new InputSource(conn.getInputStream()));
			// Reached only when parse returned without throwing.
			success = true;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			success = false;
		} finally {
			// Commit only a whole parse; a failed read keeps the old apps
			if (success) mDatabase.mDb.setTransactionSuccessful();
			mDatabase.mDb.endTransaction();
		}
	}

	public boolean getSuccess() {
		return success;
	}

	private Map<String, String> mCurrentApp;

	private XMLActionCallback mAppCallback = new XMLActionCallback(
			"rss/apps/app") {
		@Override
		public void onElementStart(String localName, Attributes attributes) {
			// A new map per app keeps fields of one app from carrying over to the next.
			mCurrentApp = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String content) {
			ContentValues values = new ContentValues();
			// A child element missing from an app leaves its map value, and so that column, null.
			values.put("_id", mCurrentApp.get("app_id"));
			values.put("cityID", mCurrentApp.get("app_cityID"));
			values.put("AndroidID", mCurrentApp.get("app_androidID"));
			values.put("title", mCurrentApp.get("app_title"));
			values.put("type", mCurrentApp.get("app_type"));
			values.put("alpha", mCurrentApp.get("app_alpha"));
			mDatabase.mDb.insert("App", null, values);
		}
	};

	private XMLActionCallback mAppContentsCallback = new XMLActionCallback(
			"rss/apps/app/*") {
		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(String content) {
			// Each child closes before its app element does, so the map is complete when
			// mAppCallback inserts it.
			mCurrentApp.put(mName, content.trim());
		}
	};

}
