/*
 * Downloads an XML feed of maps and stores each map, with its pins and translations, in the Maps,
 * MapPins and MapTranslation tables. Seven path callbacks registered on one XMLActionParser share
 * this object's fields: the map callback starts a map, a pin list and a translation list, the
 * child callbacks fill them, and the end of the map writes all three out. run drives the SAX parse
 * inside one database transaction once setDatabase and setUrl have been called, and getSuccess
 * reports the outcome.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Base64;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.data.DataVault;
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

public class MapsParser implements Runnable {
	private static final String TAG = "MapsParser";
	private Map<String, String> mCurrentMap;
	private Map<String, String> mCurrentTranslation;
	/**
	 * Fields of the pin currently open, or null outside a pin element; the pin child callback
	 * checks for that null.
	 */
	private Map<String, String> mCurrentPin;
	private List<Map<String, String>> mTranslationList;
	private List<Map<String, String>> mPinList;
	private String mLastMapId;
	/**
	 * Optional, since every progress call checks it for null first.
	 */
	public LoadingProgressCallback mOnProgress;
	int mTotal = 0;
	private int mCounter = 0;
	private Database mDatabase;
	private XMLActionParser mHandler = new XMLActionParser();
	private String mFeedUrl;
	private boolean mSuccess = false;


	private XMLActionCallback mMapCallback = new XMLActionCallback(
			"rss/maps/map") {

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			// All three are replaced at each map start, so pins and translations are written under
			// the map that contains them.
			mCurrentMap = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String, String>>();
			mPinList = new LinkedList<Map<String, String>>();
		}

		@Override
		public void onElementEnd(String body) {
			if (mOnProgress != null) {
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			}

			mLastMapId = mCurrentMap.get("map_id");
			ContentValues map = new ContentValues();
			// The map key goes into the column id here, and the feed's type element becomes
			// thumbnail_type.
			map.put("id", mCurrentMap.get("map_id"));
			map.put("title", mCurrentMap.get("title"));
			map.put("display_order", mCurrentMap.get("display_order"));
			map.put("thumbnail_type", mCurrentMap.get("type"));
			// The thumbnail text is Base64. An invalid string makes decode throw
			// IllegalArgumentException, which ends the parse and rolls back the transaction in
			// run. Without a thumbnail element the column is left out of the row.
			if(mCurrentMap.get("thumbnail")!=null){//some map for no thumbnail data
			byte[] data = Base64.decode(mCurrentMap.get("thumbnail"),
					Base64.DEFAULT);
			map.put("thumbnail", data);
			}
			// INSERT OR REPLACE deletes a row that conflicts on a key and inserts the new one, so
			// a replaced map that has no thumbnail loses its old image.
			mDatabase.mDb.replace("Maps", null, map);

			// Pins are inserted after their map and tied to it through mLastMapId, while each
			// pin's own id comes from pin_id.
			for (Map<String, String> pin : mPinList) {
				ContentValues t = new ContentValues();
				t.put("id", pin.get("pin_id"));
				t.put("map_id", mLastMapId);
				t.put("x", pin.get("pin_xcoord"));
				t.put("y", pin.get("pin_ycoord"));
				t.put("color", pin.get("pin_color"));
				t.put("title", pin.get("pin_title"));
				t.put("text", pin.get("pin_text"));
				mDatabase.mDb.insert("MapPins", null, t);
			}

			for (Map<String, String> translation : mTranslationList) {
				ContentValues t = new ContentValues();
				t.put("map_id", mLastMapId);
				t.put("language_id", translation.get("language_id"));
				t.put("title", translation.get("translation_title"));
				mDatabase.mDb.insert("MapTranslation", null, t);
			}

		}

	};

	private XMLActionCallback mTotalCallback = new XMLActionCallback(
			"rss/total") {

		@Override
		public void onElementEnd(String body) {
			try {
				// A body that is not a plain integer is logged and leaves mTotal at its earlier
				// value, which is 0 if it was never set.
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

	private XMLActionCallback mMapElementCallback = new XMLActionCallback(
			"rss/maps/map/*") {

		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(String body) {
			// Stores each matched child's trimmed text under its local name, so a repeated name
			// keeps only the last value.
			mCurrentMap.put(mName, body.trim());
		}
	};

	private XMLActionCallback mPinCallback = new XMLActionCallback(
			"rss/maps/map/map_pin") {

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mCurrentPin = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String body) {
			// Nulling the field after adding it means pin children found outside a pin element are
			// dropped by the check in the pin child callback.
			mPinList.add(mCurrentPin);
			mCurrentPin = null;
		}
	};

	private XMLActionCallback mPinElementCallback = new XMLActionCallback(
			"rss/maps/map/map_pin/*") {

		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(String body) {
			if (mCurrentPin != null) {
				mCurrentPin.put(mName, body.trim());
			}
		}
	};

	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/maps/map/translation") {

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String body) {
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}
	};

	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/maps/map/translation/*") {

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

	public MapsParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mMapCallback);
		mHandler.registerCallback(mMapElementCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
		mHandler.registerCallback(mPinCallback);
		mHandler.registerCallback(mPinElementCallback);
			}

	public void setDatabase(Database db) {
		mDatabase = db;
	}

	@Override
	public void run() {
		Log.i(TAG, "Reading Url: " + mFeedUrl);
		// This runs inside the transaction, so the stored maps come back when the download fails.
		mDatabase.mDb.beginTransaction();
		DataVault.clearMaps();
		try {
			if (mOnProgress != null) {
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			final Driver driver = new Driver();
			final URL feed = new URL(mFeedUrl);
			final URLConnection connection = feed.openConnection();
			// A read that waits sixty seconds without data makes the stream throw, and the catch
			// treats that as a failed load.
			connection.setReadTimeout(60000);
			driver.setContentHandler(mHandler);
			// The parse is synchronous, so every map, pin and translation has been written by the
			// time this returns.
			driver.parse(new InputSource(connection.getInputStream()));
			mSuccess = true;
		} catch (final Exception e) {
			Log.e(getClass().getName(), "", e);
			mSuccess = false;
			return;
		} finally {
			// This also runs after the return in catch, so the transaction is always ended; it is
			// marked successful only after a whole parse.
			if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
			mDatabase.mDb.endTransaction();
		}
	}

	/**
	 * False until run finishes a whole parse, and it stays false after any caught failure.
	 */
	public boolean getSuccess() {
		return mSuccess;
	}

	/**
	 * Must be set before run; a null or malformed address fails inside the try and leaves
	 * getSuccess false.
	 */
	public void setUrl(String feed) {
		mFeedUrl = feed;
	}
}
