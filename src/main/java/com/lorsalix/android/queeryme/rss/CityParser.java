/*
 * Replaces the whole Cities table with the cities read from an XML feed. run starts a transaction,
 * deletes every row, and then streams the URL through an XMLActionParser. The wildcard callback
 * gathers each city's child elements into mCurrentCity, and the city callback inserts that map as
 * one row when the city element ends. setDatabase and setUrl must be called before run; getSuccess
 * tells whether the new rows were committed.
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
import org.xml.sax.XMLReader;
import org.xmlpull.v1.sax2.Driver;

public class CityParser implements Runnable {
	private static String TAG = "CityParser";
	private Database mDatabase;

	private String mUrl;
	private XMLActionParser mHandler = new XMLActionParser();
	public LoadingProgressCallback mOnProgress;

	public CityParser() {
		mHandler.registerCallback(mCityCallback);
		mHandler.registerCallback(mCityContentsCallback);
	}

	private boolean success = false;

	public void setDatabase(Database database) {
		mDatabase = database;
	}

	public void setUrl(String urlToRssFeed) {
		mUrl = urlToRssFeed;
	}

	@Override
	public void run() {

		mDatabase.mDb.beginTransaction();
		// The table is emptied inside the transaction below, so the deletion is undone if the
		// feed then fails.
		mDatabase.mDb.delete("Cities", null, null);
		Log.i(TAG, "Reading Url: " + mUrl);

		try {
			if (mOnProgress != null) {
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			XMLReader parser = new Driver();

			URL url = new URL(mUrl);
			URLConnection conn = url.openConnection();
			// A read that stalls for 60000 ms throws and is caught, so the delete above is rolled
			// back with everything else.
			conn.setReadTimeout(60000);

			parser.setContentHandler(mHandler);
			parser.parse(new InputSource(conn.getInputStream()));
			success = true;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			success = false;
		} finally {
			// Commit only a whole parse; a failed read keeps the old cities
			if (success) mDatabase.mDb.setTransactionSuccessful();
			mDatabase.mDb.endTransaction();
		}
	}

	public boolean getSuccess() {
		return success;
	}

	private Map<String, String> mCurrentCity;

	private XMLActionCallback mCityCallback = new XMLActionCallback(
			"rss/cities/city") {
		@Override
		public void onElementStart(String localName, Attributes attributes) {
			// A new map for each city, so a field missing from one city is not copied from the
			// city before it.
			mCurrentCity = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String content) {
			ContentValues values = new ContentValues();
			// Keys are the feed's child element names; if a child is absent, get returns null and
			// that column is written as null.
			values.put("id", mCurrentCity.get("city_id"));
			values.put("name", mCurrentCity.get("city_name"));
			values.put("country_region",
					mCurrentCity.get("city_countryregion"));
			values.put("latitude",
					mCurrentCity.get("city_latitude"));
			values.put("longitude",
					mCurrentCity.get("city_longitude"));
			values.put("map_zoom",
					mCurrentCity.get("city_mapZoom"));
			mDatabase.mDb.insert("Cities", null, values);
		}
	};

	private XMLActionCallback mCityContentsCallback = new XMLActionCallback(
			"rss/cities/city/*") {
		private String mName;

		@Override
		public void onElementStart(String localName, Attributes attributes) {
			// Stores the child's local name, so onElementEnd puts its trimmed text under that key,
			// for example city_latitude.
			mName = localName;
		}

		@Override
		public void onElementEnd(String content) {
			mCurrentCity.put(mName, content.trim());
		}
	};

}
