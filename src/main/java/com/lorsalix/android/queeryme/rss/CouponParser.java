/*
 * Downloads an XML feed of coupons and writes one row per coupon into the Coupons table within a
 * single transaction. One callback records each coupon child element's trimmed text by element
 * name; the other, when a coupon closes, builds the row from those fields and replaces the stored
 * one. The stored redeemed flag is read first and carried over, so refreshing the feed keeps a
 * redeemed mark already saved. Call setDatabase and setUrl before run, then check getSuccess.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.database.Cursor;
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

public class CouponParser implements Runnable {

	private static String TAG = "CouponParser";
	/**
	 * Fields of the coupon being parsed, reset at each coupon start and keyed by child element
	 * name.
	 */
	private Map<String, String> currentCoupon;
	private Database mDatabase;
	private String mFeedUrl;
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;
	public LoadingProgressCallback mOnProgress;

	private XMLActionCallback couponCallback = new XMLActionCallback(
			"rss/coupons/coupon") {

		@Override
		public void onElementEnd(final String contents) {

			final ContentValues values = new ContentValues();
			// coupon_id must be present and numeric; it keys both the lookup below and the stored
			// row.
			int id = Integer.parseInt(currentCoupon.get("coupon_id"));
			int redeemed = 0;
			// Keep the redeemed status of a coupon that is already stored
			try {
				String queryString = "SELECT * FROM Coupons WHERE id=?";
				Cursor c = mDatabase.mDb.rawQuery(queryString, new String[] { ""
						+ id });
				if (c.moveToFirst()) {
					redeemed = c.getInt(c.getColumnIndex("redeemed"));
				}
				c.close();
			} catch (Exception e) {
				// Lookup failed, treat the coupon as not redeemed
			}
			values.put("id", currentCoupon.get("coupon_id"));
			values.put("name", currentCoupon.get("coupon_name"));
			values.put("require_login",
					currentCoupon.get("coupon_requireLogin"));
			values.put("redemption_code",
					currentCoupon.get("coupon_redemptionCode"));
			// Example: coupon 7 stored with redeemed 1 and listed again in the feed is written
			// back with redeemed 1, while a coupon not yet stored gets 0.
			values.put("redeemed", redeemed);
			try {
				mDatabase.mDb.replace("Coupons", null, values);
			} catch (Exception e) {
				// Failed writes are ignored
			}

		}

		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			currentCoupon = new HashMap<String, String>();
		}
	};
	private XMLActionCallback couponContentsCallback = new XMLActionCallback(
			"rss/coupons/coupon/*") {

		private String mName;

		@Override
		public void onElementEnd(final String contents) {
			// Child text is trimmed, so whitespace around values in the feed never reaches the
			// database.
			currentCoupon.put(mName, contents.trim());
		}

		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mName = localName;
		}

	};

	public CouponParser() {
		mHandler.registerCallback(couponCallback);
		mHandler.registerCallback(couponContentsCallback);
	}

	public void setDatabase(final Database db) {
		this.mDatabase = db;
	}

	public void setUrl(String feed) {
		mFeedUrl = feed;
	}

	/**
	 * True only after a run whose parse completed without throwing.
	 */
	public boolean getSuccess() {
		return mSuccess;
	}

	@Override
	public void run() {
		Log.i(EventParser.class.getName(), "Reading Url: " + this.mFeedUrl);

		// Needs setDatabase first; every replace of this run commits together or not at all.
		this.mDatabase.mDb.beginTransaction();
		try {
			if (mOnProgress != null) {
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			final Driver driver = new Driver();
			final URL feedUrl = new URL(this.mFeedUrl);
			final URLConnection connection = feedUrl.openConnection();
			// A read that stalls for 60 seconds throws into the catch, and the run's writes are
			// then discarded.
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

}
