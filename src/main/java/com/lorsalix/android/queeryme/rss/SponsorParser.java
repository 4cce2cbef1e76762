/*
 * Downloads an XML feed of sponsors and replaces the stored sponsors and their translations with
 * it in one transaction. run() clears both tables and then streams the feed through an
 * XMLActionParser. Its path callbacks collect each sponsor's fields and translations into shared
 * maps, and the sponsor's closing callback writes one sponsor row and its translation rows.
 * setDatabase and setUrl must be called before run; getSuccess and getTotal are read after it.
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

public class SponsorParser implements Runnable {
	private Database mDatabase;
	public LoadingProgressCallback mOnProgress;
	private String mFeedUrl;
	/**
	 * Id of the sponsor just closed, used as sponsorID for its translation rows.
	 */
	private String mLastSponsorId;

	/**
	 * Maps field name to trimmed text for the sponsor being parsed; it is recreated for each
	 * sponsor element.
	 */
	private Map<String, String> mCurrentSponsor;
	private Map<String, String> mCurrentTranslation;
	/**
	 * Translations of the current sponsor; only language_id, translation_name and
	 * translation_summary are read.
	 */
	private List<Map<String, String>> mTranslationList;

	int mTotal = 0;

	/**
	 * Counts sponsors written; run does not reset it, so a second run on the same object continues
	 * from the old count.
	 */
	private int mCounter = 0;
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;
	
	
	/**
	 * Works because every field initializer, including the callbacks declared below, has run
	 * before the constructor body.
	 */
	public SponsorParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mSponsorCallback);
		mHandler.registerCallback(mAllSponsoritemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
	}

	public void setDatabase(final Database db) {
		mDatabase = db;
	}

	@Override
	public void run() {
		mDatabase.mDb.beginTransaction();
		// All sponsors and their translations are deleted inside the transaction, so a failed download or parse keeps them.
		mDatabase.mDb.delete("Sponsors", null, null);
		mDatabase.mDb.delete("SponsorTranslation", null, null);
		Log.i(EventParser.class.getName(), "Reading Url: " + mFeedUrl);
		try {
			if (mOnProgress != null) {
				// With rss/total 2 the reports are (-1, 0), (0, 2), (1, 2), (2, 2).
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			XMLReader xmlreader = new Driver();
			URL url = new URL(mFeedUrl);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setReadTimeout(60 * 1000);
			xmlreader.setContentHandler(mHandler);
			// The callbacks fire inside this call, so all their writes belong to the open
			// transaction.
			xmlreader.parse(new InputSource(urlConnection.getInputStream()));
			mSuccess = true;
		} catch (Exception e) {
			Log.e(getClass().getName(), "", e);
			mSuccess = false;

		} finally {
			// The transaction is committed only when parsing finished, so an error keeps the old
			// sponsors.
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
	 * The count from rss/total, not the number of sponsors written.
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
				// The text is parsed untrimmed; on failure the error is logged and mTotal keeps
				// its previous value.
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
	 * /rss/sponsors/sponsor
	 */
	private XMLActionCallback mSponsorCallback = new XMLActionCallback(
			"rss/sponsors/sponsor") {
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			// Reset per sponsor, so fields and translations never carry over to the next sponsor.
			mCurrentSponsor = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String, String>>();
		}

		@Override
		public void onElementEnd(final String currentText) {
			if (mOnProgress != null) {
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			}
			// All nested elements have closed by now, so the sponsor map and translation list are
			// complete.
			mLastSponsorId = mCurrentSponsor.get("sponsor_id");
			ContentValues newInsertValues = new ContentValues();
			// A missing field gives a null value; sponsor_id becomes _id, category_id becomes
			// categoryID and photo becomes fragment_photo.
			newInsertValues.put("_id", mCurrentSponsor.get("sponsor_id"));
			newInsertValues.put("categoryID", mCurrentSponsor.get("category_id"));
			newInsertValues.put("name", mCurrentSponsor.get("name"));
			newInsertValues.put("alpha", mCurrentSponsor.get("alpha"));
			newInsertValues.put("url", mCurrentSponsor.get("url"));
			newInsertValues.put("summary", mCurrentSponsor.get("summary"));
			newInsertValues.put("fragment_photo", mCurrentSponsor.get("photo"));
			// The table was emptied at the start of run, so replace only overwrites a row written
			// earlier in this feed with a conflicting unique key.
			mDatabase.mDb.replace("Sponsors", null, newInsertValues);

			// Still needed after the bulk delete: if the feed repeats a sponsor id, the
			// translations from its earlier occurrence are removed before these are inserted.
			mDatabase.mDb.execSQL("DELETE FROM SponsorTranslation WHERE sponsorID=?",
				new Object[] { mLastSponsorId });
			for (Map<String,String> translation : mTranslationList) {
				newInsertValues = new ContentValues();
				newInsertValues.put("sponsorID", mLastSponsorId);
				newInsertValues.put("languageID", translation.get("language_id"));
				newInsertValues.put("name", translation.get("translation_name"));
				newInsertValues.put("summary", translation.get("translation_summary"));
				mDatabase.mDb.insert("SponsorTranslation", null, newInsertValues);
			}
		}
	};
	
	/**
	 * /rss/sponsors/sponsor/*
	 */
	private XMLActionCallback mAllSponsoritemsCallback = new XMLActionCallback(
			"rss/sponsors/sponsor/*") {
		private String mName;
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(final String currentText) {
			// A field name repeated within one sponsor keeps its last value.
			mCurrentSponsor.put(mName, currentText.trim());
		}
	};
	
	/**
	 * /rss/sponsors/sponsor/translation
	 */
	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/sponsors/sponsor/translation") {
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			// A new map per translation element, filled by the translation field callback until it
			// closes.
			mCurrentTranslation = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(final String currentText) {
			mTranslationList.add(mCurrentTranslation);
			// Cleared so text outside any translation element is ignored by the null check below.
			mCurrentTranslation = null;
		}
	};

	/**
	 * /rss/sponsors/sponsor/translation/*
	 */
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/sponsors/sponsor/translation/*") {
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
