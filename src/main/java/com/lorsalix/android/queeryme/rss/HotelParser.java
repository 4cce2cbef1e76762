/*
 * Downloads an XML feed of hotels and rebuilds the Hotels and HotelTranslation tables from it. run
 * streams the connection through a SAX driver into mHandler, whose callbacks share this instance's
 * fields: a hotel's start creates mCurrentHotel and mTranslationList, its child elements and
 * translation blocks fill them, and the hotel's end writes the hotel row and then its
 * translations. All writes sit in one transaction that commits only after the whole feed parses,
 * and an optional progress callback hears the total and each finished hotel.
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

public class HotelParser implements Runnable {
	/**
	 * Set from the rss/total element; stays 0 if the feed has none or it fails to parse.
	 */
	int mTotal = 0;
	/**
	 * Counts hotels finished over this instance's life; run never resets it.
	 */
	private int mCounter = 0;
	
	private Database mDatabase;
	
	private String mFeedUrl;
	
	private Map<String, String> mCurrentHotel;
	private Map<String, String> mCurrentTranslation;
	private List<Map<String, String>> mTranslationList;
	
	private String mLastHotelId;
	
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;
	public LoadingProgressCallback mOnProgress;
	
	private XMLActionCallback mHotelCallback = new XMLActionCallback("rss/hotels/hotel") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mCurrentHotel = new HashMap<String, String>();
			// Fresh containers per hotel keep one hotel's fields and translations out of the next.
			mTranslationList = new LinkedList<Map<String, String>>();
		}
		@Override
		public void onElementEnd(String body) {
			 if(mOnProgress!=null) mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			 
			 mLastHotelId = mCurrentHotel.get("hotel_id");
			 ContentValues values = new ContentValues();
			 values.put("hotel_id", mCurrentHotel.get("hotel_id"));
			 // Feed tags and columns differ here: the businessID tag fills business_id. A missing
			 // tag gives null, stored as NULL.
			 values.put("business_id", mCurrentHotel.get("businessID"));
			 values.put("display_order", mCurrentHotel.get("display_order"));
			 values.put("booking_url", mCurrentHotel.get("booking_url"));
			 values.put("description", mCurrentHotel.get("description"));
			 values.put("logo", mCurrentHotel.get("logo"));
			 values.put("photo", mCurrentHotel.get("photo"));
			 // replace inserts or overwrites the row with a conflicting key, so a repeated hotel
			 // id keeps only its last version.
			 mDatabase.mDb.replace("Hotels", null, values);
			 
			 // Clearing this hotel's translations first keeps a repeated hotel from doubling them:
			 // if id 4 appears twice with two translations each, the second pass deletes the first
			 // two and ends with two, not four.
			 mDatabase.mDb.execSQL("DELETE FROM HotelTranslation WHERE hotelID=?", new Object[]{mLastHotelId});
			 for(Map<String, String> translation : mTranslationList) {
				ContentValues translationValues = new ContentValues();
				translationValues.put("hotelID", mLastHotelId);
				translationValues.put("languageID", translation.get("language_id"));
				// The translation_description tag lands in the body column.
				translationValues.put("body", translation.get("translation_description"));

				mDatabase.mDb.insert("HotelTranslation", null, translationValues);
			 }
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
				Log.e(EventParser.class.getName(),
						"Unable to parse as int: " + body, e);
			}
		}
	};
	private XMLActionCallback mAllHotelitemsCallback = new XMLActionCallback("rss/hotels/hotel/*") {
		private String mName;
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;
		}
		@Override
		public void onElementEnd(String body) {
			// Keys are raw tag names, e.g. <booking_url> becomes "booking_url"; this assumes the
			// hotel start has already created the map.
			mCurrentHotel.put(mName, body.trim());
		}
	};

	private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/hotels/hotel/translation") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}
		@Override
		public void onElementEnd(String body) {
			mTranslationList.add(mCurrentTranslation);
			// Nulling it makes the item callback below drop any field that arrives outside a
			// translation element.
			mCurrentTranslation = null;
		}
	};
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/hotels/hotel/translation/*") {
		private String mName;
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;
		}
		@Override
		public void onElementEnd(String body) {
			if(mCurrentTranslation != null) mCurrentTranslation.put(mName, body.trim());
		}
	};
	
	public HotelParser() {
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mHotelCallback);
        mHandler.registerCallback(mAllHotelitemsCallback);
        mHandler.registerCallback(mTranslationCallback);
        mHandler.registerCallback(mAllTranslationitemsCallback);
	}
	
	public void setDatabase(Database database) {
		mDatabase = database;
	}
	
	@Override
	public void run() {
		// mDatabase must be set first: a null database throws at beginTransaction, before the try,
		// so run ends with that exception.
		Log.i(HotelParser.class.getName(), "Reading Url: " + mFeedUrl);
		mDatabase.mDb.beginTransaction();
		// Inside the transaction, so a failed fetch keeps the old hotels and their translations.
		mDatabase.mDb.delete("Hotels", null, null);
		mDatabase.mDb.delete("HotelTranslation", null, null);
		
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
	
		} catch (Exception e) { 	
			// Any exception, including one thrown by a callback partway through the feed, ends
			// here and leaves mSuccess false.
			Log.e(getClass().getName(), "", e);
			mSuccess = false; 
		}
		finally {
			// Commits only when the whole feed was parsed; on an error the old hotels come back.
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

	public void setUrl(String feed) {
		mFeedUrl = feed;
	}

	public int getTotal() {
		return mTotal;
	}
	



}
