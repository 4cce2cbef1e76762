/*
 * Downloads an XML feed of business categories and rebuilds the category tables from it in one
 * database transaction. run() opens the transaction and empties both tables. It then streams the
 * feed through a SAX driver into mHandler, which calls the three callbacks registered in the
 * constructor. The callbacks share mCurrentBizCat and mCurrentBizCatCities: a category start
 * resets them, child elements fill them, and the category end writes them out. The transaction is
 * committed only if the whole parse returns.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class BizCategoryParser implements Runnable {

	/**
	 * Optional listener; when it is null, no progress is reported.
	 */
	public LoadingProgressCallback mOnProgress;
	private static String TAG = "BizCategoryParser";
	private String mUrl;
	/**
	 * Trimmed text of each child element of the category being read, keyed by element name; a new
	 * map is made at each category start.
	 */
	private Map<String, String> mCurrentBizCat;
	/**
	 * City ids gathered from the category_cityID elements of the current category.
	 */
	private ArrayList<Integer> mCurrentBizCatCities;
	private XMLActionParser mHandler = new XMLActionParser();
	private Database mDatabase;
	/**
	 * Set by run(); it stays false until a run parses the whole feed.
	 */
	private boolean success = false;

	/**
	 * The callbacks must be registered before run(), because the handler only dispatches to
	 * callbacks it already holds.
	 */
	public BizCategoryParser() {
		mHandler.registerCallback(mBizCatCallback);
		mHandler.registerCallback(mBizCatContentsCallback);
		mHandler.registerCallback(mBizCatCityCallback);
	}

	public void setDatabase(Database db) {
		mDatabase = db;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Clears the stored business categories and reloads them from the feed.
	 */
	public void run() {

		mDatabase.mDb.beginTransaction();
		// The deletes run inside the transaction, so they are undone if the download or parse
		// later fails.
		mDatabase.mDb.delete("BusinessCategory", null, null);
		mDatabase.mDb.delete("BusinessCategoryCities", null, null);

		Log.i(TAG, "Reading Url: " + mUrl);

		try {

			if (mOnProgress != null) {
				// Display an indeterminate progress dialog
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}

			// The Driver is a SAX2 reader built on XmlPull, and it passes its parse events to
			// mHandler.
			Driver driver = new Driver();
			URL feedUrl = new URL(mUrl);
			URLConnection connection = feedUrl.openConnection();
			// 60000 ms is a 60-second limit on each read. A stalled read throws, the catch below
			// clears success, and the deletes roll back.
			connection.setReadTimeout(60000);

			driver.setContentHandler(mHandler);
			driver.parse(new InputSource(connection.getInputStream()));
			// This is reached only when parse returns normally, so a feed that is cut off midway
			// never counts as a success.
			success = true;
		} catch (Exception e) {

			Log.e(TAG, "", e);
			success = false;

		} finally {

			// Marked successful only after a whole parse, so a failure keeps the old categories.
			if (success) mDatabase.mDb.setTransactionSuccessful();
			mDatabase.mDb.endTransaction();

		}
	}

	private XMLActionCallback mBizCatCallback = new XMLActionCallback(
			"rss/categories/category") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// The map and list are fresh for each category, so values from the previous category
			// cannot leak into this one.
			mCurrentBizCat = new HashMap<String, String>();
			mCurrentBizCatCities = new ArrayList<Integer>();
		}

		@Override
		public void onElementEnd(String innerText) {

			// Child elements run their callbacks before this end event, so the map is complete
			// here. A missing child gives a null for that column.
			ContentValues values = new ContentValues();
			values.put("id", mCurrentBizCat.get("category_id"));
			values.put("name", mCurrentBizCat.get("category_name"));
			values.put("icon", mCurrentBizCat
					.get("category_icon"));
			values.put("displayOrder", mCurrentBizCat
					.get("category_displayOrder"));
			mDatabase.mDb.insert("BusinessCategory", null, values);

			// Each gathered city id becomes one BusinessCategoryCities row that carries this
			// category's id.
			ListIterator li = mCurrentBizCatCities.listIterator();

			while (li.hasNext()) {
				Integer i = (Integer) li.next();

				ContentValues cityValues = new ContentValues();

				cityValues.put("category_id", mCurrentBizCat.get("category_id"));
				cityValues.put("city_id", i.intValue());

				mDatabase.mDb.insert("BusinessCategoryCities", null, cityValues);
			}
		}
	};

	private XMLActionCallback mBizCatContentsCallback = new XMLActionCallback(
			"rss/categories/category/*") {
		String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// The element name is kept at the start so that the end event can store the text under
			// it.
			mName = qName;
		}

		@Override
		public void onElementEnd(String innerText) {
			mCurrentBizCat.put(mName, innerText.trim());
		}
	};
	
	private XMLActionCallback mBizCatCityCallback = new XMLActionCallback(
	"rss/categories/category/category_cityID") {
		String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {

		}

		@Override
		public void onElementEnd(String innerText) {
			// new Integer throws NumberFormatException for text such as "12a"; the text is trimmed
			// first, so " 12 " gives 12.
			mCurrentBizCatCities.add(new Integer(innerText.trim()));
		}
	};

	/**
	 * This is only meaningful after run() has returned.
	 */
	public boolean getSuccess() {
		return success;
	}

}
