/*
 * Downloads an XML feed of bloggers and writes each blogger and its translations into the Blogger
 * and BloggerTranslation tables, all inside one database transaction. run opens the URL and passes
 * the stream to an XMLActionParser, whose registered callbacks each handle one element path.
 * Wildcard callbacks fill a map for the current blogger and one map per translation, and each
 * finished translation is added to a list. When a blogger element ends, that map and list are
 * written to the database. setDatabase and setUrl must be called before run; mOnProgress is
 * optional, and getSuccess reports whether the last run committed.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.sax2.Driver;

public class BloggerParser implements Runnable {

	private Database mDatabase;
	/**
	 * Count read from the rss/total element and used as the progress denominator; it stays 0 if
	 * the feed has no total or its text is not an integer.
	 */
	int mTotal = 0;
	/**
	 * Number of bloggers written so far by this instance, reported as the progress numerator.
	 */
	private int mCounter = 0;
	private String mFeedUrl;
	private XMLActionParser mHandler = new XMLActionParser();
	public LoadingProgressCallback mOnProgress;

	public BloggerParser() {
		// The blogger callback relies on the wildcard and translation callbacks below to have
		// filled mCurrentBlogger and mTranslationList by the time its element ends.
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mBloggerCallback);
		mHandler.registerCallback(mAllBloggeritemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
	}

	private boolean mSuccess = false;

	public void setDatabase(Database database) {
		mDatabase = database;
	}

	@Override
	public void run() {
		Log.i(BloggerParser.class.getName(), "Reading Url: " + mFeedUrl);
		mDatabase.mDb.beginTransaction();

		try {
			if (mOnProgress != null) {
				// -1 and 0 are sent before any count is known; later calls pass the real counter
				// and total.
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			XMLReader parser = new Driver();

			URL url = new URL(mFeedUrl);
			URLConnection conn = url.openConnection();
			// A read that stalls for 60000 ms throws and ends up in the catch block below.
			conn.setReadTimeout(60000);
            
			parser.setContentHandler(mHandler);
			parser.parse(new InputSource(conn.getInputStream()));
			mSuccess = true;
		} catch (Exception e) {
			Log.e(getClass().getName(), "", e);
			mSuccess = false;
		} finally {
			// Marked successful only after a whole parse, so an error keeps the old rows.
			if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
			mDatabase.mDb.endTransaction();
		}
	}

	public boolean getSuccess() {
		return mSuccess;
	}

	public void setUrl(String urlToRssFeed) {
		mFeedUrl = urlToRssFeed;
	}

	public int getTotal() {
		return mTotal;
	}

	private String mLastBloggerId;
	private Map<String, String> mCurrentBlogger;
	private List<Map<String, String>> mTranslationList;
	private Map<String, String> mCurrentTranslation;

	private XMLActionCallback mBloggerCallback = new XMLActionCallback(
			"rss/bloggers/blogger") {
		@Override
		public void onElementStart(String localName, Attributes attributes) {
			// A fresh map and list for each blogger element, so fields and translations from the
			// previous blogger never carry over.
			mCurrentBlogger = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String, String>>();
		}

		@Override
		public void onElementEnd(String content) {
			if (mOnProgress != null) {
				// The counter is pre-incremented, so the first report is 1: with a total of 12,
				// successive bloggers report 1 of 12, 2 of 12 and so on.
				mOnProgress.setProgress(++mCounter, mTotal,
						"Loading...");
			}
			mLastBloggerId=mCurrentBlogger.get("blogger_id");
			ContentValues values = new ContentValues();

			values.put("_id",
					mCurrentBlogger.get("blogger_id"));
			values.put("name",
					mCurrentBlogger.get("blogger_name"));
			values.put("bio",
					mCurrentBlogger.get("blogger_bio"));

			// replace inserts the row or overwrites one with the same key, so reading the feed
			// again updates existing bloggers instead of failing on a duplicate _id.
			mDatabase.mDb.replace("Blogger", null, values);

			// Old translations for this blogger are deleted before the new ones are inserted,
			// which keeps one set per blogger after repeated runs.
			mDatabase.mDb.execSQL("DELETE FROM BloggerTranslation WHERE bloggerID=?", new Object[]{mLastBloggerId});
			for (Map<String, String> map : mTranslationList) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("bloggerID", mLastBloggerId);
				contentValues.put("languageID", map.get("language_id"));
				contentValues.put("name", map.get("translation_blogger_name"));
				contentValues.put("bio", map.get("translation_blogger_bio"));
				mDatabase.mDb.insert("BloggerTranslation", null, contentValues);
			}
		}
	};

	private XMLActionCallback mTotalCallback = new XMLActionCallback(
			"rss/total") {
		@Override
		public void onElementEnd(String content) {
			try {
				// Integer.valueOf throws on empty content or surrounding whitespace; the catch
				// only logs and leaves mTotal unchanged.
				mTotal = Integer.valueOf(content);
				if (mOnProgress != null) {
					mOnProgress.setProgress(0, mTotal,
							"Loading...");
				}

			} catch (NumberFormatException e) {
				Log.e(EventParser.class.getName(),
						"Unable to parse as int: " + content, e);
			}
		}
	};

	private XMLActionCallback mAllBloggeritemsCallback = new XMLActionCallback(
			"rss/bloggers/blogger/*") {
		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			// Remembers the child element's local name, so its trimmed text is stored under that
			// key, for example blogger_name.
			mName = localName;
		}

		@Override
		public void onElementEnd(String content) {

			mCurrentBlogger.put(mName, content.trim());
		}
	};

	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/bloggers/blogger/translation") {
		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String content) {
			// Adds the translation to the current blogger's list; the database write waits until
			// the enclosing blogger element ends.
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}
	};

	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/bloggers/blogger/translation/*") {
		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(String content) {
			// Items that arrive outside an open translation are dropped, because
			// mCurrentTranslation is null after each translation ends.
			if (mCurrentTranslation != null)
				mCurrentTranslation.put(mName, content.trim());
		}
	};
}
