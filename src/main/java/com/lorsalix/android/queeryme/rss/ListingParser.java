/*
 * Downloads an XML feed of business listings and stores each listing, with its translations, in
 * the Listings and ListingTranslation tables. The constructor registers five path callbacks on one
 * XMLActionParser, and run passes the downloaded stream through a SAX driver to that parser. The
 * callbacks share state through this object's fields: the listing callback opens a fresh map and
 * translation list, the child callbacks fill them, and the end of the listing writes them out.
 * setDatabase and setUrl must be called before run, and getSuccess and getTotal read what run
 * leaves behind.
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

public class ListingParser implements Runnable {
	private Map<String, String> mCurrentListing;
	/**
	 * Fields of the open translation, or null between translation elements; the null check in the
	 * translation child callback relies on this.
	 */
	private Map<String, String> mCurrentTranslation;
	private List<Map<String, String>> mTranslationList;
	private String mLastListingId;
	public LoadingProgressCallback mOnProgress;
	int mTotal = 0;
	private int mCounter = 0;
	private Database mDatabase;
	private XMLActionParser mHandler = new XMLActionParser();
	private String mFeedUrl;
	private boolean mSuccess = false;


	private XMLActionCallback mListingCallback = new XMLActionCallback(
			"rss/bizlistings/listing") {

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			// Both are replaced rather than cleared at each listing start, so values from the
			// previous listing cannot carry over.
			mCurrentListing = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String, String>>();
		}

		@Override
		public void onElementEnd(String body) {
			if (mOnProgress != null) {
				// The pre-increment makes the first finished listing report 1, so with a total of
				// 40 the third listing reports 3 of 40.
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			}

			mLastListingId = mCurrentListing.get("listing_id");
			ContentValues listing = new ContentValues();
			listing.put("_id", mCurrentListing.get("listing_id"));
			listing.put("address1", mCurrentListing.get("address1"));
			listing.put("address2", mCurrentListing.get("address2"));
			listing.put("alpha", mCurrentListing.get("alpha"));
			listing.put("body", mCurrentListing.get("description"));
			listing.put("city", mCurrentListing.get("city"));
			listing.put("email", mCurrentListing.get("email"));
			listing.put("latitude", mCurrentListing.get("latitude"));
			listing.put("longitude", mCurrentListing.get("longitude"));
			listing.put("name", mCurrentListing.get("name"));
			listing.put("phone", mCurrentListing.get("phone"));
			listing.put("fragment_photo", mCurrentListing.get("fragment_photo"));
			listing.put("region", mCurrentListing.get("region"));
			listing.put("summary", mCurrentListing.get("summary"));
			listing.put("url", mCurrentListing.get("url"));
			listing.put("zip", mCurrentListing.get("zip"));
			// replace issues INSERT OR REPLACE, so a row that conflicts on a key, such as an _id
			// already stored, is overwritten instead of duplicated.
			mDatabase.mDb.replace("Listings", null, listing);

			// The old translations for this listing are deleted first, so reloading the feed
			// rebuilds them instead of adding copies.
			mDatabase.mDb
					.execSQL("DELETE FROM ListingTranslation WHERE listingID=?",
							new Object[] { mLastListingId });

			for (Map<String, String> translation : mTranslationList) {
				ContentValues t = new ContentValues();
				t.put("listingID", mLastListingId);
				t.put("languageID", translation.get("language_id"));
				t.put("summary", translation.get("translation_summary"));
				t.put("body", translation.get("translation_description"));
				mDatabase.mDb.insert("ListingTranslation", null, t);
			}
		}
	};

	private XMLActionCallback mTotalCallback = new XMLActionCallback(
			"rss/total") {

		@Override
		public void onElementEnd(String body) {
			try {
				// A body that is not a plain integer is logged below and leaves mTotal at its
				// earlier value, which is 0 if it was never set.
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

	private XMLActionCallback mAllListingitemsCallback = new XMLActionCallback(
			"rss/bizlistings/listing/*") {

		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(String body) {
			// Stores each matched child's trimmed text under its local name, so a repeated name
			// keeps only the last value.
			mCurrentListing.put(mName, body.trim());
		}
	};

	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/bizlistings/listing/translation") {

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String body) {
			// Nulling the field after adding it means translation children found outside a
			// translation element are dropped by the null check below.
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}
	};

	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/bizlistings/listing/translation/*") {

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

	public ListingParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mListingCallback);
		mHandler.registerCallback(mAllListingitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
	}

	public void setDatabase(Database db) {
		mDatabase = db;
	}

	@Override
	public void run() {
		Log.i(EventParser.class.getName(), "Reading Url: " + mFeedUrl);
		// The transaction is opened before the try, so a null database throws out of run itself
		// instead of setting getSuccess to false.
		mDatabase.mDb.beginTransaction();
		try {
			if (mOnProgress != null) {
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			final Driver driver = new Driver();
			final URL feed = new URL(mFeedUrl);
			final URLConnection connection = feed.openConnection();
			// A read that waits sixty seconds without data makes the stream throw, and the catch
			// turns that into a rollback.
			connection.setReadTimeout(60000);
			driver.setContentHandler(mHandler);
			driver.parse(new InputSource(connection.getInputStream()));
			mSuccess = true;
		} catch (final Exception e) {
			Log.e(getClass().getName(), "", e);
			mSuccess = false;
			return;
		} finally {
			// Marked successful only after a whole parse, so an error keeps the old rows.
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

	public int getTotal() {
		return mTotal;
	}

}
