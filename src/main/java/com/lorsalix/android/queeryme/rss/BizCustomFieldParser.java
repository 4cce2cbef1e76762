/*
 * Downloads an XML feed of business custom fields and replaces the BusinessCustomFields table with
 * its contents. run() empties the table inside a transaction and then parses the feed through
 * mHandler. A field callback starts a map for each field, a contents callback fills the map, and
 * the field end inserts a row. The transaction commits only when parsing completes without an
 * exception.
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
import org.xmlpull.v1.sax2.Driver;

public class BizCustomFieldParser implements Runnable {

	public LoadingProgressCallback mOnProgress;
	private static String TAG = "BizCustomFieldParser";
	private String mUrl;
	/**
	 * Trimmed child texts of the field being read, keyed by element name, and replaced at each
	 * field start.
	 */
	private Map<String, String> mCurrentBizField;
	private XMLActionParser mHandler = new XMLActionParser();
	private Database mDatabase;
	/**
	 * Set by run(); it stays false until a run parses the whole feed.
	 */
	private boolean success = false;

	/**
	 * Both callbacks must be registered before run() starts the parse.
	 */
	public BizCustomFieldParser() {
		mHandler.registerCallback(mBizFieldCallback);
		mHandler.registerCallback(mBizFieldContentsCallback);
	}

	public void setDatabase(Database db) {
		mDatabase = db;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Clears the stored business custom fields and reloads them from the feed.
	 */
	public void run() {

		mDatabase.mDb.beginTransaction();
		// Runs inside the transaction, so the old fields stay if the feed cannot be read.
		mDatabase.mDb.delete("BusinessCustomFields", null, null);

		Log.i(TAG, "Reading Url: " + mUrl);

		try {

			if (mOnProgress != null) {
				// Display an indeterminate progress dialog
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}

			Driver driver = new Driver();
			URL feedUrl = new URL(mUrl);
			URLConnection connection = feedUrl.openConnection();
			// A 60-second read timeout turns a stalled connection into an exception, which rolls
			// back the delete above.
			connection.setReadTimeout(60000);

			driver.setContentHandler(mHandler);
			driver.parse(new InputSource(connection.getInputStream()));
			success = true;
		} catch (Exception e) {

			Log.e(TAG, "", e);
			success = false;

		} finally {

			// Committed only after a whole parse, so a partial parse leaves the old fields in place.
			if (success) mDatabase.mDb.setTransactionSuccessful();
			mDatabase.mDb.endTransaction();

		}
	}

	private XMLActionCallback mBizFieldCallback = new XMLActionCallback(
	"rss/fields/field") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// A fresh map per field keeps one field's values out of the next.
			mCurrentBizField = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String innerText) {

			ContentValues values = new ContentValues();
			// Only field_id and field_name are stored; any other child element is collected but
			// ignored. A missing child inserts a null.
			values.put("id", mCurrentBizField.get("field_id"));
			values.put("name", mCurrentBizField.get("field_name"));
			mDatabase.mDb.insert("BusinessCustomFields", null, values);

		}
	};

	private XMLActionCallback mBizFieldContentsCallback = new XMLActionCallback(
			"rss/fields/field/*") {
		String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// The element name is kept so that onElementEnd can use it as the map key.
			mName = qName;
		}

		@Override
		public void onElementEnd(String innerText) {
			mCurrentBizField.put(mName, innerText.trim());
		}
	};
		
	/**
	 * Read this after run() returns; false means the table kept its earlier rows.
	 */
	public boolean getSuccess() {
		return success;
	}

}
