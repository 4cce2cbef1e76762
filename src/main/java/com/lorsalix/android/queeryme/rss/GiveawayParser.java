/*
 * Downloads an XML feed of giveaways and rebuilds the Giveaway table from it inside one
 * transaction. run streams the connection through a SAX driver into mHandler; each giveaway's
 * child elements are gathered into mCurrentGiveaway by tag name, and the giveaway's end maps those
 * tags to columns and writes one row. A progress callback, if set, is told the announced total and
 * then each finished giveaway.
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

public class GiveawayParser implements Runnable {
	int mTotal = 0;
	/**
	 * Counts giveaways finished over this instance's life; run never resets it.
	 */
	private int mCounter = 0;
	
	private static String TAG = "GiveawayParser";
	private Database mDatabase;
	
	private String mFeedUrl;
	
	private Map<String, String> mCurrentGiveaway;
	
	private String mLastGiveawayId;
	
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;
	public LoadingProgressCallback mOnProgress;
	
	private XMLActionCallback mGiveawayCallback = new XMLActionCallback("rss/giveaways/giveaway") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// A fresh map per giveaway keeps fields from the previous one out of this row.
			mCurrentGiveaway = new HashMap<String, String>();
		}
		@Override
		public void onElementEnd(String body) {
			 if(mOnProgress!=null) mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			 
			 mLastGiveawayId = mCurrentGiveaway.get("giveaway_id");
			 ContentValues values = new ContentValues();
			 // Feed tags and columns differ, e.g. the image tag fills imageURL; a missing tag
			 // gives null, stored as NULL.
			 values.put("_id", mCurrentGiveaway.get("giveaway_id"));
			 values.put("productID", mCurrentGiveaway.get("product_id"));
			 values.put("flightBegin", mCurrentGiveaway.get("flight_begin"));
			 values.put("flightEnd", mCurrentGiveaway.get("flight_end"));
			 values.put("name", mCurrentGiveaway.get("name"));
			 values.put("categoryID", mCurrentGiveaway.get("category_id"));
			 values.put("offer", mCurrentGiveaway.get("offer"));
			 values.put("localOffer", mCurrentGiveaway.get("local_offer"));
			 values.put("synopsis", mCurrentGiveaway.get("synopsis"));
			 values.put("imageURL", mCurrentGiveaway.get("image"));
			 values.put("cityID", mCurrentGiveaway.get("city_id"));
			 values.put("link", mCurrentGiveaway.get("link"));			 
			 // replace inserts or overwrites the row with a conflicting key, so a giveaway id
			 // repeated in the feed keeps only its last version.
			 mDatabase.mDb.replace("Giveaway", null, values);
		}
	};
	private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
		@Override
		public void onElementEnd(String body) {
			try {
				// Integer.valueOf rejects surrounding whitespace, so a body like " 12" lands in
				// the catch and mTotal keeps its previous value.
				mTotal = Integer.valueOf(body);
				if(mOnProgress!=null) mOnProgress.setProgress(0, mTotal, "Loading...");
			} catch (NumberFormatException e) {
				Log.e(StoryParser.class.getName(),
						"Unable to parse as int: " + body, e);
			}
		}
	};
	private XMLActionCallback mAllGiveawayitemsCallback = new XMLActionCallback("rss/giveaways/giveaway/*") {
		private String mName;
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;
		}
		@Override
		public void onElementEnd(String body) {
			// Keys are raw tag names, e.g. <flight_begin> becomes "flight_begin", matching the
			// lookups above; this assumes the giveaway start has already created the map.
			mCurrentGiveaway.put(mName, body.trim());
		}
	};
	public GiveawayParser() {
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mGiveawayCallback);
        mHandler.registerCallback(mAllGiveawayitemsCallback);
	}
	
	public void setDatabase(Database database) {
		mDatabase = database;
	}
	
	@Override
	public void run() {
		// mDatabase must be set first: a null database throws here, before the try, so run ends
		// with that exception and mSuccess is never set.
		mDatabase.mDb.beginTransaction();
		// Runs inside the transaction, so the old giveaways come back when the connection or the
		// parse fails.
		mDatabase.mDb.delete("Giveaway", null, null);

		Log.i(TAG, "Reading Url: " + mFeedUrl);
		
		try {
			if(mOnProgress!=null) mOnProgress.setProgress(-1, 0, "Connecting...");
			Driver mReader = new Driver();
			URL url = new URL(mFeedUrl);
			URLConnection connection = url.openConnection();
			// A read that stalls for 60 seconds throws and is handled like any other failure.
			connection.setReadTimeout(60000);
			mReader.setContentHandler(mHandler);

			mReader.parse(new InputSource(connection.getInputStream()));
			mSuccess = true;

		} catch (Exception e) { mSuccess = false; }
		finally {
			// Commits only a whole load; after an exception the old rows come back.
			if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
			mDatabase.mDb.endTransaction();
		}
	}
	
	/**
	 * Stays false until a run completes a parse; read it after run returns.
	 */
	public boolean getSuccess() {
		return mSuccess;
	}

	public void setUrl(String headlinesfeed) {
		mFeedUrl = headlinesfeed;
	}

	public int getTotal() {
		return mTotal;
	}
	



}
