/*
 * Downloads an XML feed of businesses and rebuilds three tables from it: the businesses, their
 * custom field values and their category links. run() clears the tables inside one transaction and
 * parses the feed through mHandler. A business start resets mCurrentBiz and mCurrentBizCats, and
 * the contents and category-id callbacks fill them. At the business end, the business row, one
 * matrix row per numbered custom field and one map row per category id are written. The
 * transaction commits only if the whole parse returns.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.Utils;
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

public class BizParser implements Runnable {

	public LoadingProgressCallback mOnProgress;
	private static String TAG = "BizParser";
	private String mUrl;
	/**
	 * Trimmed child texts of the current business keyed by element name, including the numbered
	 * customFieldID elements.
	 */
	private Map<String, String> mCurrentBiz;
	/**
	 * Category ids read from the business_category_id children of the current business.
	 */
	private ArrayList<Integer> mCurrentBizCats;
	private XMLActionParser mHandler = new XMLActionParser();
	private Database mDatabase;
	/**
	 * Set by run(); it stays false until a run parses the whole feed.
	 */
	private boolean success = false;

	/**
	 * The callbacks must be registered before run(), because the handler only dispatches to
	 * registered callbacks.
	 */
	public BizParser() {
		mHandler.registerCallback(mBizCallback);
		mHandler.registerCallback(mBizCatCallback);
		mHandler.registerCallback(mBizContentsCallback);
	}

	public void setDatabase(Database db) {
		mDatabase = db;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Clears the stored businesses with their custom fields and categories
	 * and reloads them from the feed.
	 */
	public void run() {

		// All three tables are cleared inside the transaction, so a failed download keeps the old data.
		mDatabase.mDb.beginTransaction();
		mDatabase.mDb.delete("Businesses", null, null);
		mDatabase.mDb.delete("BusinessCustomFieldMatrix", null, null);
		mDatabase.mDb.delete("BusinessCategoryMap", null, null);

		Log.i(BizParser.class.getName(), "Reading Url: " + mUrl);

		try {

			if (mOnProgress != null) {
				// Display an indeterminate progress dialog
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}

			Driver driver = new Driver();
			URL feedUrl = new URL(mUrl);
			URLConnection connection = feedUrl.openConnection();
			// 60-second read timeout; a stalled download throws, and the catch makes the finally
			// block roll back.
			connection.setReadTimeout(60000);

			driver.setContentHandler(mHandler);
			driver.parse(new InputSource(connection.getInputStream()));
			success = true;
		} catch (Exception e) {

			Log.e(TAG, "", e);
			success = false;

		} finally {

			// Committed only when the whole feed was parsed; on error the old businesses come back.
			if (success) mDatabase.mDb.setTransactionSuccessful();
			mDatabase.mDb.endTransaction();

		}
	}

	private XMLActionCallback mBizCallback = new XMLActionCallback(
			"rss/businesses/business") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// Both holders are recreated per business, so ids and fields from the previous
			// business do not carry over.
			mCurrentBiz = new HashMap<String, String>();
			mCurrentBizCats = new ArrayList<Integer>();
		}

		@Override
		public void onElementEnd(String innerText) {

			ContentValues values = new ContentValues();
			// Any child that is missing from the feed is written as null.
			values.put("id", mCurrentBiz.get("businessID"));
			// Only the name and the custom field values go through Utils.escapeEdgeHTML; every
			// other column is stored exactly as the feed gave it.
			values.put("name", Utils.escapeEdgeHTML(mCurrentBiz.get("name")));
			values.put("featured", mCurrentBiz.get("featured"));
			values.put("summary", mCurrentBiz.get("summary"));
			values.put("alpha", mCurrentBiz.get("alpha"));
			values.put("address1", mCurrentBiz.get("address1"));
			values.put("address2", mCurrentBiz.get("address2"));
			values.put("city", mCurrentBiz.get("city"));
			values.put("region", mCurrentBiz.get("region"));
			values.put("zip", mCurrentBiz.get("zip"));
			values.put("phone", mCurrentBiz.get("phone"));
			values.put("email", mCurrentBiz.get("email"));
			values.put("url", mCurrentBiz.get("url"));
			values.put("description", mCurrentBiz.get("description"));
			values.put("latitude", mCurrentBiz.get("latitude"));
			values.put("longitude", mCurrentBiz.get("longitude"));
			values.put("photo", mCurrentBiz.get("photo"));
			values.put("city_id", mCurrentBiz.get("business_city_id"));
			values.put("location_id", mCurrentBiz.get("businessLocationID"));

			try {
				// The tables were emptied at the start of run(), so a conflicting row can only
				// come from a businessID repeated in this feed; replace then keeps the later
				// entry.
				mDatabase.mDb.replace("Businesses", null, values);
			} catch (Exception e ) {
				//Duplicate
			}
			
			//Process custom fields; the field id is the number after customFieldID

			for (int i = 1; i < 100; i++) {
				// Fields are read from 1 upwards and stop at the first missing number. With
				// customFieldID1, customFieldID2 and customFieldID4, only 1 and 2 are stored,
				// because i = 3 breaks the loop; at most 99 fields are read.
				String field_name = "customFieldID" + i;
				if (!mCurrentBiz.containsKey(field_name)) {
					break;
				}
				ContentValues field_values = new ContentValues();
				field_values.put("business_id", mCurrentBiz.get("businessID"));
				field_values.put("field_id", i);
				field_values.put("value", Utils.escapeEdgeHTML(mCurrentBiz.get(field_name)));

				// replace lets a repeated business id overwrite its earlier value for the same
				// field.
				mDatabase.mDb.replace("BusinessCustomFieldMatrix", null, field_values);
			}
	
			//Process categories
			ListIterator li = mCurrentBizCats.listIterator();

			// Each category id collected for this business becomes one BusinessCategoryMap row.
			while (li.hasNext()) {
				Integer i = (Integer) li.next();

				ContentValues categoryValues = new ContentValues();

				categoryValues.put("business_id", mCurrentBiz.get("businessID"));
				categoryValues.put("category_id", i.intValue());

				try {
					mDatabase.mDb.replace("BusinessCategoryMap", null, categoryValues);
				} catch (Exception e ) {
					//Duplicate
					Log.w(TAG, "Duplicate business/category map, ignoring.");
				}
			}
		}
	};

	private XMLActionCallback mBizContentsCallback = new XMLActionCallback(
			"rss/businesses/business/*") {
		String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;
		}

		@Override
		public void onElementEnd(String innerText) {
			// The element name from onElementStart is the key, so a later child with the same name
			// overwrites an earlier one.
			mCurrentBiz.put(mName, innerText.trim());
		}
	};
	
	private XMLActionCallback mBizCatCallback = new XMLActionCallback(
	"rss/businesses/business/business_category_id") {

		@Override
		public void onElementStart(String qName, Attributes attributes) {

		}

		@Override
		public void onElementEnd(String innerText) {
			// Non-numeric text makes new Integer throw NumberFormatException; the text is trimmed
			// first, so padding is accepted.
			mCurrentBizCats.add(new Integer(innerText.trim()));
		}
	};

	/**
	 * Meaningful only after run() returns; false means the three tables kept their earlier rows.
	 */
	public boolean getSuccess() {
		return success;
	}

}
