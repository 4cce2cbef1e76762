/*
 * Downloads an XML feed of conference tracks and stores each track and its translated names in the
 * local database inside one transaction. SAX events are routed by path to five callbacks: one
 * reads the expected total, one fills a map with the current track's child fields, two build a
 * list of that track's translations, and the track callback writes everything when the track
 * element closes. These callbacks share the current track, translation and list fields, so a
 * track's start must come before its children and its end after them. Call setDatabase and setUrl
 * before run, then read getSuccess and getTotal.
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

public class ConferenceTrackParser implements Runnable {
	private String mFeedUrl;
	private Database mDatabase;
	private Map<String, String> mCurrentConferenceScheduleTrack;
	private Map<String, String> mCurrentTranslation;
	private List<Map<String, String>> mTranslationList;
	public LoadingProgressCallback mOnProgress;
	/**
	 * Expected number of tracks, taken from the feed's total element and used as the progress
	 * denominator; it stays unchanged if that element is missing or not a plain integer.
	 */
	int mTotal = 0;
	/**
	 * Tracks written so far in this run, used as the progress numerator.
	 */
	private int mCounter = 0;
	private String mLastConferenceScheduleTrackId;
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;

	private XMLActionCallback mTrackCallback = new XMLActionCallback(
			"rss/events_conferences_tracks/track") {

		@Override
		public void onElementEnd(final String contents) {
			// Progress climbs by one per closed track, e.g. the third track of a total of 12
			// reports 3 of 12.
			if (mOnProgress != null) {
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			}

			mLastConferenceScheduleTrackId = mCurrentConferenceScheduleTrack
					.get("track_id");

			final ContentValues values = new ContentValues();
			values.put("_id", mCurrentConferenceScheduleTrack.get("track_id"));
			values.put("name", mCurrentConferenceScheduleTrack.get("track_name"));
			values.put("displayOrder",
					mCurrentConferenceScheduleTrack.get("track_display_order"));
			mDatabase.mDb.replace("ConferenceTracks", null, values);

			// Old translations of this track are removed first because the loop below inserts new
			// rows each time, so reading the feed again would otherwise pile up copies.
			mDatabase.mDb
					.execSQL(
							"DELETE FROM ConferenceTrackTranslation WHERE trackID=?",
							new Object[] { mLastConferenceScheduleTrackId });
			for (final Map<String, String> translation : mTranslationList) {
				final ContentValues translationValues = new ContentValues();
				translationValues.put("trackID",
						mLastConferenceScheduleTrackId);
				translationValues.put("languageID",
						translation.get("language_id"));
				translationValues.put("name",
						translation.get("translation_title"));
				mDatabase.mDb.insert("ConferenceTrackTranslation", null,
						translationValues);
			}
		}

		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			// A fresh map and list per track keep the previous track's fields and translations
			// from leaking into this one.
			mCurrentConferenceScheduleTrack = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String, String>>();
		}
	};
	private XMLActionCallback mTotalCallback = new XMLActionCallback(
			"rss/total") {

		@Override
		public void onElementEnd(final String contents) {
			try {
				// contents is not trimmed here, so text with surrounding whitespace throws
				// NumberFormatException and is only logged.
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
	private XMLActionCallback mAllTrackitemsCallback = new XMLActionCallback(
			"rss/events_conferences_tracks/track/*") {
		private String mName;

		@Override
		public void onElementEnd(final String contents) {
			// Stores the child's trimmed text under its element name, e.g. track_id or track_name,
			// which the track callback reads when the track closes.
			mCurrentConferenceScheduleTrack.put(mName, contents.trim());
		}

		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mName = localName;
		}
	};
	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/events_conferences_tracks/track/translation") {

		@Override
		public void onElementEnd(final String contents) {
			// Appends the finished translation to the list of the enclosing track, which that
			// track's end writes out.
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}

		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}
	};
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/events_conferences_tracks/track/translation/*") {
		private String mName;

		@Override
		public void onElementEnd(final String contents) {
			// The translation map is nulled after each translation ends, so fields are only
			// recorded while a translation is open.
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
	 * Registers the five callbacks once on the handler that every run of this instance reuses.
	 */
	public ConferenceTrackParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mTrackCallback);
		mHandler.registerCallback(mAllTrackitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
	}

	public void setDatabase(final Database db) {
		this.mDatabase = db;
	}

	@Override
	public void run() {
		Log.i(ConferenceTrackParser.class.getName(), "Reading Url: "
				+ this.mFeedUrl);

		// mDatabase must be set before this; the call sits outside the try, so a missing database
		// makes run throw instead of being logged.
		this.mDatabase.mDb.beginTransaction();
		try {
			if (mOnProgress != null) {
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			final Driver driver = new Driver();
			final URL feedUrl = new URL(this.mFeedUrl);
			final URLConnection connection = feedUrl.openConnection();
			// A read that stalls for 60 seconds throws, and the catch then leaves the transaction
			// unmarked so its writes are rolled back.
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
