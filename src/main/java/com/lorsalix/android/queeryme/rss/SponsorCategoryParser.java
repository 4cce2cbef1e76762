/*
 * Downloads an XML feed of sponsor categories and replaces the stored categories and their
 * translations with it in one transaction. run() clears both tables and then streams the feed
 * through an XMLActionParser. Its path callbacks gather each category's fields and translations
 * into shared maps, and the category's closing callback writes one category row and its
 * translation rows. setDatabase and setUrl must be called before run; getSuccess and getTotal are
 * read afterwards.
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

public class SponsorCategoryParser implements Runnable {
	private Database mDatabase;
	public LoadingProgressCallback mOnProgress;
	private String mFeedUrl;
	/**
	 * Id of the category just closed, used as categoryID for its translation rows.
	 */
	private String mLastSponsorCategoryId;

	/**
	 * Maps field name to trimmed text for the category being parsed; it is recreated for each
	 * category element.
	 */
	private Map<String, String> mCurrentSponsorCategory;
	private Map<String, String> mCurrentTranslation;
	/**
	 * Translations of the current category; only language_id and translation_category_name are
	 * read from each.
	 */
	private List<Map<String, String>> mTranslationList;

	int mTotal = 0;

	/**
	 * run does not reset it, so a second run on the same object keeps counting up.
	 */
	private int mCounter = 0;
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;
	
	
	/**
	 * Works because field initializers, including the callbacks declared below, run before the
	 * constructor body.
	 */
	public SponsorCategoryParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mCategoryCallback);
		mHandler.registerCallback(mAllCategoryitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
	}

	public void setDatabase(final Database db) {
		mDatabase = db;
	}

	@Override
	public void run() {
		Log.i(EventParser.class.getName(), "Reading Url: " + mFeedUrl);
		mDatabase.mDb.beginTransaction();
		// The categories are cleared inside the transaction, so a failed download or parse keeps them.
		mDatabase.mDb.delete("SponsorCategories", null, null);
		mDatabase.mDb.delete("SponsorCategoryTranslation", null, null);
		try {
			if (mOnProgress != null) {
				// With rss/total 4 the reports are (-1, 0), (0, 4), then 1 to 4 of 4 as each
				// category closes.
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			XMLReader xmlreader = new Driver();
			URL url = new URL(mFeedUrl);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setReadTimeout(60 * 1000);
			xmlreader.setContentHandler(mHandler);
			// The callbacks run during this call, so all writes land in the open transaction.
			xmlreader.parse(new InputSource(urlConnection.getInputStream()));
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

	/**
	 * @return Whether or not the sync was successful
	 */
	public boolean getSuccess() {
		return mSuccess;
	}

	/**
	 * @param feed
	 *            Url of rss feed
	 */
	public void setUrl(final String feed) {
		mFeedUrl = feed;
	}

	/**
	 * The count from rss/total, not the number of categories written.
	 */
	public int getTotal() {
		return mTotal;
	}

	/**
	 * rss/total
	 */
	private XMLActionCallback mTotalCallback = new XMLActionCallback(
			"rss/total") {
		@Override
		public void onElementEnd(final String currentText) {
			try {
				// Parsed untrimmed; on failure the error is logged and mTotal keeps its previous
				// value, 0 on a first run.
				mTotal = Integer.valueOf(currentText).intValue();
				if (mOnProgress != null) {
					mOnProgress.setProgress(0, mTotal, "Loading...");
				}
			} catch (NumberFormatException exception) {
				Log.e(EventParser.class.getName(),
						"Unable to parse as int: " + currentText, exception);
			}
		}
	};

	/**
	 * /rss/sponsor_categories/category
	 */
	private XMLActionCallback mCategoryCallback = new XMLActionCallback(
			"rss/sponsor_categories/category") {
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			// Reset per category, so translations never carry over to the next category.
			mCurrentSponsorCategory = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String, String>>();
		}

		@Override
		public void onElementEnd(final String currentText) {
			if (mOnProgress != null) {
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			}
			// All nested fields and translations have closed by now, so the map and list are
			// complete.
			mLastSponsorCategoryId = mCurrentSponsorCategory.get("category_id");
			ContentValues newInsertValues = new ContentValues();
			// A missing field gives a null value; name comes from category_name and displayOrder
			// from category_display_order.
			newInsertValues.put("_id", mCurrentSponsorCategory.get("category_id"));
			newInsertValues.put("name", mCurrentSponsorCategory.get("category_name"));
			newInsertValues.put("displayOrder", mCurrentSponsorCategory.get("category_display_order"));
			// The table was emptied at the start of run, so replace only overwrites a row written
			// earlier in this same feed with a conflicting unique key.
			mDatabase.mDb.replace("SponsorCategories", null, newInsertValues);

			// Still needed after the bulk delete: if the feed repeats a category id, the
			// translations written for its earlier occurrence are removed before these are
			// inserted.
			mDatabase.mDb.execSQL("DELETE FROM SponsorCategoryTranslation WHERE categoryID=?",
				new Object[] { mLastSponsorCategoryId });
			for (Map<String,String> translation : mTranslationList) {
				newInsertValues = new ContentValues();
				newInsertValues.put("categoryID", mLastSponsorCategoryId);
				newInsertValues.put("languageID", translation.get("language_id"));
				newInsertValues.put("name", translation.get("translation_category_name"));
				mDatabase.mDb.insert("SponsorCategoryTranslation", null, newInsertValues);
			}
		}
	};
	
	/**
	 * /rss/sponsor_categories/category/*
	 */
	private XMLActionCallback mAllCategoryitemsCallback = new XMLActionCallback(
			"rss/sponsor_categories/category/*") {
		private String mName;
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(final String currentText) {
			// A field name repeated within one category keeps its last value.
			mCurrentSponsorCategory.put(mName, currentText.trim());
		}
	};
	
	/**
	 * /rss/sponsor_categories/category/translation
	 */
	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/sponsor_categories/category/translation") {
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			// A new map per translation element, filled by the translation field callback.
			mCurrentTranslation = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(final String currentText) {
			mTranslationList.add(mCurrentTranslation);
			// Cleared so text outside any translation element is dropped by the null check below.
			mCurrentTranslation = null;
		}
	};

	/**
	 * /rss/sponsor_categories/category/translation/*
	 */
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/sponsor_categories/category/translation/*") {
		private String mName;
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(final String currentText) {
			if (mCurrentTranslation != null)
				mCurrentTranslation.put(mName, currentText.trim());
		}
	};
}
