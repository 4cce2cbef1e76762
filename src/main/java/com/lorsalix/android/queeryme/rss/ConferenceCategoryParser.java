/*
 * Downloads an XML feed of event categories and stores each category in EventCategories and its
 * translations in EventCategoryTranslation, all within one outer transaction started by run. The
 * parse is driven by an XMLActionParser. Wildcard callbacks fill a map for the current category
 * and one map per translation, and each finished translation is appended to a list. When a
 * category ends, the category row and its translations are written. setDatabase and setUrl must be
 * called before run, and mOnProgress is optional.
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

public class ConferenceCategoryParser implements Runnable {

	private Database mDatabase;
	int mTotal = 0;
	/**
	 * Number of categories written so far, passed as the progress numerator.
	 */
	private int mCounter = 0;
	private String mFeedUrl;
	private XMLActionParser mHandler = new XMLActionParser();
	public LoadingProgressCallback mOnProgress;

	public ConferenceCategoryParser() {
		mHandler.registerCallback(mCategoryCallback);
		mHandler.registerCallback(mAllCategoryitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
	}

	private boolean mSuccess = false;

	public void setDatabase(Database database) {
		mDatabase = database;
	}

	@Override
	public void run() {
		Log.i(ConferenceCategoryParser.class.getName(), "Reading Url: "
				+ mFeedUrl);
		mDatabase.mDb.beginTransaction();

		try {
			if (mOnProgress != null) {
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			XMLReader parser = new Driver();

			URL url = new URL(mFeedUrl);
			URLConnection conn = url.openConnection();
			// A read that stalls for 60000 ms throws into the catch block, so nothing from this
			// run is committed.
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

	private String mLastId;
	private Map<String, String> mCurrentCategory;
	private List<Map<String, String>> mTranslationList;
	private Map<String, String> mCurrentTranslation;

	private XMLActionCallback mCategoryCallback = new XMLActionCallback(
			"rss/events_conferences_event_categories/category") {
		@Override
		public void onElementStart(String localName, Attributes attributes) {
			// A new map and list for each category, so nothing from the previous category carries
			// over.
			mCurrentCategory = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String, String>>();
		}

		@Override
		public void onElementEnd(String content) {
			if (mOnProgress != null) {
				mOnProgress.setProgress(++mCounter, mTotal,
						"Loading...");
			}
			// category_id comes from the map filled by the wildcard callback and keys both the
			// category row and its translation rows.
			mLastId = mCurrentCategory.get("category_id");
			ContentValues values = new ContentValues();

			values.put("id", mCurrentCategory.get("category_id"));
			values.put("name", mCurrentCategory.get("category_name"));
			values.put("display_order",
					mCurrentCategory.get("category_display_order"));

			// replace overwrites an existing row with the same key, so a repeated feed updates
			// categories instead of failing.
			mDatabase.mDb.replace("EventCategories", null, values);

			// This transaction is nested in the one opened by run, so its writes commit only with
			// the outer transaction; on Android, if it ends without being marked successful, the
			// outer transaction is rolled back too.
			mDatabase.mDb.beginTransaction();
			try {
				// Earlier translation rows for the category are removed first, so running the feed
				// again keeps one copy of each.
				mDatabase.mDb.delete("EventCategoryTranslation", "category_id=?", new String[] {mLastId});
				for (Map<String, String> map : mTranslationList) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("category_id", mLastId);
					contentValues.put("language_id", map.get("language_id"));
					// The translation's translation_title element fills the name column.
					contentValues.put("name", map.get("translation_title"));
					mDatabase.mDb.insert("EventCategoryTranslation", null,
							contentValues);
				}

				mDatabase.mDb.setTransactionSuccessful();
			} finally {
				mDatabase.mDb.endTransaction();
			}
		}
	};

	private XMLActionCallback mAllCategoryitemsCallback = new XMLActionCallback(
			"rss/events_conferences_event_categories/category/*") {
		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			// Records the child's local name, such as category_name, as the key for its trimmed
			// text.
			mName = localName;
		}

		@Override
		public void onElementEnd(String content) {

			mCurrentCategory.put(mName, content.trim());
		}
	};

	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/events_conferences_event_categories/category/translation") {
		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String content) {
			// Appends the translation to the current category's list; rows are written only when
			// the category element ends.
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}
	};

	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/events_conferences_event_categories/category/translation/*") {
		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(String content) {
			// Translation items that arrive when no translation is open are ignored.
			if (mCurrentTranslation != null)
				mCurrentTranslation.put(mName, content.trim());
		}
	};
}
