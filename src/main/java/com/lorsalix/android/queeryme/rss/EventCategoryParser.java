/*
 * Downloads an XML feed of event categories and stores each category and its translated names in
 * the local database within one transaction. Five path-bound callbacks share state: one reads the
 * total for progress, one fills a map with the current category's child fields, one opens and
 * closes a map per translation and appends it to the category's list, one fills that map, and the
 * category callback writes the row and its translations when the category closes. Call setDatabase
 * and setUrl before run, then check getSuccess and getTotal.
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

public class EventCategoryParser implements Runnable {
	private String mFeedUrl;
	private Database mDatabase;
	private Map<String, String> mCurrentEventTag;
	private Map<String, String> mCurrentTranslation;
	private List<Map<String, String>> mTranslationList;
	public LoadingProgressCallback mOnProgress;
	/**
	 * Expected category count from the total element, used as the progress denominator; it stays
	 * unchanged if absent or not an integer.
	 */
	int mTotal = 0;
	private int mCounter = 0;
	/**
	 * Id of the category last written, reused as the category_id of its translation rows.
	 */
	private String mLastEventTagId;
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;

	private XMLActionCallback mEventTagCallback = new XMLActionCallback(
			"rss/eventtags/category") {

		@Override
		public void onElementEnd(final String contents) {
			if (mOnProgress != null) {
				// Counts closed categories, e.g. the fifth of a total of 20 reports 5 of 20.
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			}

			mLastEventTagId = mCurrentEventTag.get("category_id");

			final ContentValues values = new ContentValues();
			values.put("id", mCurrentEventTag.get("category_id"));
			values.put("name", mCurrentEventTag.get("category_name"));
			// replace swaps out a stored row that conflicts on a unique key instead of failing the
			// insert.
			mDatabase.mDb.replace("EventCategories", null, values);

			// Each translation collected for this category becomes one EventCategoryTranslation
			// row linked by category_id; an empty list writes none.
			for (final Map<String, String> translation : mTranslationList) {
				final ContentValues translationValues = new ContentValues();
				translationValues.put("category_id", mLastEventTagId);
				translationValues.put("language_id",
						translation.get("language_id"));
				translationValues.put("name",
						translation.get("translation_title"));
				mDatabase.mDb.insert("EventCategoryTranslation", null,
						translationValues);
			}
		}

		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			// Reset per category so the previous category's fields and translations are not
			// carried over.
			mCurrentEventTag = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String, String>>();
		}
	};
	private XMLActionCallback mTotalCallback = new XMLActionCallback(
			"rss/total") {

		@Override
		public void onElementEnd(final String contents) {
			try {
				// The text is parsed untrimmed; anything but a bare integer is logged and leaves
				// mTotal as it was.
				mTotal = Integer.valueOf(contents);
				if (mOnProgress != null) {
					mOnProgress.setProgress(0, mTotal, "Loading...");
				}
			} catch (final NumberFormatException e) {
				Log.e(EventParser.class.getName(), "Unable to parse as int: "
						+ contents, e);
			}
		}
	};
	private XMLActionCallback mAllEventTagitemsCallback = new XMLActionCallback(
			"rss/eventtags/category/*") {
		private String mName;

		@Override
		public void onElementEnd(final String contents) {
			// Stores trimmed text under the child's element name, e.g. category_id and
			// category_name read by the category callback.
			mCurrentEventTag.put(mName, contents.trim());
		}

		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mName = localName;
		}
	};
	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/eventtags/category/translation") {

		@Override
		public void onElementEnd(final String contents) {
			mTranslationList.add(mCurrentTranslation);
			// Nulling the map ends the window in which translation fields are recorded, since the
			// child callback skips a null map.
			mCurrentTranslation = null;
		}

		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}
	};
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/eventtags/category/translation/*") {
		private String mName;

		@Override
		public void onElementEnd(final String contents) {
			if (mCurrentTranslation != null) {
				mCurrentTranslation.put(mName, contents.trim());
			}
		}

		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mName = localName;
		}
	};

	/**
	 * Registers the five callbacks once on the handler shared by every run of this instance.
	 */
	public EventCategoryParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mEventTagCallback);
		mHandler.registerCallback(mAllEventTagitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
	}

	public void setDatabase(final Database db) {
		this.mDatabase = db;
	}

	@Override
	public void run() {
		Log.i(EventCategoryParser.class.getName(), "Reading Url: "
				+ this.mFeedUrl);

		// Requires setDatabase first; this call is outside the try, so a null database escapes run
		// instead of being logged.
		this.mDatabase.mDb.beginTransaction();
		try {
			if (mOnProgress != null) {
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			final Driver driver = new Driver();
			final URL feedUrl = new URL(this.mFeedUrl);
			final URLConnection connection = feedUrl.openConnection();
			// A read stalling for 60 seconds throws, and the catch then leaves the transaction
			// unmarked so it rolls back.
			connection.setReadTimeout(60000);
			driver.setContentHandler(mHandler);
			driver.parse(new InputSource(connection.getInputStream()));
			mSuccess = true;
		} catch (final Exception e) {
			Log.e(getClass().getName(), "", e);
			mSuccess = false;
		} finally {
			// Marked successful only after a whole parse, so an error keeps the old rows.
			if (mSuccess) this.mDatabase.mDb.setTransactionSuccessful();
			this.mDatabase.mDb.endTransaction();
		}
	}

	/**
	 * True only after a run whose parse completed without throwing.
	 */
	public boolean getSuccess() {
		return mSuccess;
	}

	public void setUrl(String feed) {
		mFeedUrl = feed;
	}

	public int getTotal() {
		return mTotal;
	}

}
