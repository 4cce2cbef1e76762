/*
 * Downloads an XML feed of movie categories and stores each category's id and name in
 * MovieCategories, with its names in each language in MovieCategoryTranslation. Five path
 * callbacks registered on one XMLActionParser share this object's fields: the category callback
 * opens a map and a translation list, the child callbacks fill them, and the end of the category
 * writes them. run performs the SAX parse inside one transaction once setDatabase and setUrl have
 * been called, and getSuccess and getTotal read its results.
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
import org.xmlpull.v1.sax2.Driver;

public class MovieCategoryParser implements Runnable {
	/**
	 * Child values of the open cat element, keyed by local name, such as cat_id and cat_name.
	 */
	private Map<String, String> mCurrentMovieCategory;
	private Map<String, String> mCurrentTranslation;
	private List<Map<String, String>> mTranslationList;
	private String mLastMovieCategoryId;
	public LoadingProgressCallback mOnProgress;
	int mTotal = 0;
	private int mCounter = 0;
	private Database mDatabase;
	private XMLActionParser mHandler = new XMLActionParser();
	private String mFeedUrl;
	private boolean mSuccess = false;


	private XMLActionCallback mCategoryCallback = new XMLActionCallback(
			"rss/events_movies_categories/cat") {

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mCurrentMovieCategory = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String, String>>();
		}

		@Override
		public void onElementEnd(String body) {
			if (mOnProgress != null) {
				// With a total of 12, the fifth finished category reports 5 of 12; if the total
				// was never parsed, the maximum stays 0.
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			}

			mLastMovieCategoryId = mCurrentMovieCategory.get("cat_id");
			ContentValues category = new ContentValues();
			// The feed's cat_id becomes _id, so replace below overwrites a row that conflicts on
			// that key instead of adding a second one.
			category.put("_id", mCurrentMovieCategory.get("cat_id"));
			category.put("name", mCurrentMovieCategory.get("cat_name"));
			mDatabase.mDb.replace("MovieCategories", null, category);

			// Translations are deleted before they are inserted again, so a reloaded feed leaves
			// one set per category and not copies.
			mDatabase.mDb
					.execSQL("DELETE FROM MovieCategoryTranslation WHERE categoryID=?",
							new Object[] { mLastMovieCategoryId });

			for (Map<String, String> translation : mTranslationList) {
				ContentValues t = new ContentValues();
				t.put("categoryID", mLastMovieCategoryId);
				t.put("languageID", translation.get("language_id"));
				// Only translation_cat_name is kept; any other translation children are collected
				// but never stored.
				t.put("name", translation.get("translation_cat_name"));
				mDatabase.mDb.insert("MovieCategoryTranslation", null, t);
			}
		}
	};

	private XMLActionCallback mTotalCallback = new XMLActionCallback(
			"rss/total") {

		@Override
		public void onElementEnd(String body) {
			try {
				// A body that is not a plain integer is logged and leaves mTotal at its earlier
				// value.
				mTotal = Integer.valueOf(body);

				if (mOnProgress != null) {
					mOnProgress.setProgress(0, mTotal, "Loading...");
				}
			} catch (NumberFormatException e) {
				Log.e(EventParser.class.getName(),
						"Unable to parse as int: " + body, e);
			}
		}
	};

	private XMLActionCallback mAllCategoryitemsCallback = new XMLActionCallback(
			"rss/events_movies_categories/cat/*") {

		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(String body) {
			mCurrentMovieCategory.put(mName, body.trim());
		}
	};

	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/events_movies_categories/cat/translation") {

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String body) {
			// Clearing the field afterwards lets the child callback's null check drop values found
			// outside a translation element.
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}
	};

	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/events_movies_categories/cat/translation/*") {

		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(String body) {
			if (mCurrentTranslation != null) {
				mCurrentTranslation.put(mName, body.trim());
			}
		}
	};

	public MovieCategoryParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mCategoryCallback);
		mHandler.registerCallback(mAllCategoryitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
	}

	public void setDatabase(Database db) {
		mDatabase = db;
	}

	@Override
	public void run() {
		Log.i(EventParser.class.getName(), "Reading Url: " + mFeedUrl);
		// The transaction is opened before the try, so a null database throws out of run instead
		// of setting getSuccess to false.
		mDatabase.mDb.beginTransaction();
		try {
			if (mOnProgress != null) {
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			final Driver driver = new Driver();
			final URL feed = new URL(mFeedUrl);
			final URLConnection connection = feed.openConnection();
			// A read that waits sixty seconds without data throws, and the catch rolls back
			// everything parsed so far.
			connection.setReadTimeout(60000);
			driver.setContentHandler(mHandler);
			driver.parse(new InputSource(connection.getInputStream()));
			mSuccess = true;
		} catch (final Exception e) {
			Log.e(getClass().getName(), "", e);
			mSuccess = false;
			return;
		} finally {
			// This also runs after the catch's return, so the transaction always ends; it is
			// successful only after a whole parse.
			if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
			mDatabase.mDb.endTransaction();
		}
	}

	public boolean getSuccess() {
		return mSuccess;
	}

	public void setUrl(String feed) {
		mFeedUrl = feed;
	}

	/**
	 * Returns the feed's total element as it was last parsed, or 0 if none was read.
	 */
	public int getTotal() {
		return mTotal;
	}

}
