/*
 * Downloads an XML feed of screens and writes each screen, with its children, translations and
 * form ids, into the local database inside one transaction. run() opens the URL and streams it
 * through an XMLActionParser, which calls the registered path callbacks as elements open and
 * close. The field callbacks fill shared state: the current screen map and its child, translation
 * and form lists. The screen's closing callback then writes all of it out. setDatabase and setUrl
 * must be called before run, and getSuccess and getTotal are read after it; progress goes to
 * mOnProgress, when set, on the thread running run.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.sax2.Driver;

public class ScreenParser implements Runnable {
	private Database mDatabase;
	public LoadingProgressCallback mOnProgress;
	private String mFeedUrl;
	/**
	 * Id of the screen just closed, taken from its screen_id field and used as the key for its
	 * child, translation and form rows.
	 */
	private String mLastScreenId;

	/**
	 * Maps field name to trimmed text for the screen being parsed; it is replaced with an empty
	 * map each time a screen element opens.
	 */
	private Map<String, String> mCurrentScreen;
	/**
	 * Child entries of the current screen, each a map of its fields; only child_id is read when
	 * the rows are written.
	 */
	private List<Map<String, String>> mChildrenList;
	private Map<String, String> mCurrentChild;
	private Map<String, String> mCurrentTranslation;
	private List<Map<String, String>> mTranslationList;

	/**
	 * Form ids collected from the current screen's forms/formID elements; null until the first
	 * screen opens.
	 */
	private List<Integer> formList;
	
	private static String TAG = "ScreenParser";

	/**
	 * Value of rss/total, used as the denominator of progress reports; it stays 0 when the feed
	 * has no integer total.
	 */
	int mTotal = 0;

	/**
	 * Counts screens written; run does not reset it, so a second run on the same object continues
	 * from the previous count.
	 */
	private int mCounter = 0;
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;
	
	
	/**
	 * Registering here works because every field initializer, including the anonymous callbacks
	 * declared below, has run before the constructor body, so none of them is null.
	 */
	public ScreenParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mScreenCallback);
		mHandler.registerCallback(mAllScreenitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
		mHandler.registerCallback(mChildCallback);
		mHandler.registerCallback(mChildElementCallback);
		mHandler.registerCallback(mFormsItemsCallback);
	}

	public void setDatabase(final Database db) {
		mDatabase = db;
	}

	@Override
	public void run() {
		Log.i(TAG, "Reading Url: " + mFeedUrl);
		// All inserts share one transaction, so every screen from this run is committed together
		// when the finally block ends it after a whole parse.
		mDatabase.mDb.beginTransaction();
		// Any exception from here on is caught and leaves mSuccess false, for example a null or
		// malformed URL, a connection error, a read stalled past 60 000 ms, or a parse error.
		try {
			if (mOnProgress != null) {
				// -1 with a total of 0 marks the connecting phase; with rss/total 3 the reports
				// are (-1, 0), (0, 3), (1, 3), (2, 3), (3, 3).
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}
			// Driver adapts an XmlPull parser to the SAX XMLReader interface, so mHandler receives
			// SAX events.
			XMLReader xmlreader = new Driver();
			URL url = new URL(mFeedUrl);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setReadTimeout(60 * 1000);
			xmlreader.setContentHandler(mHandler);
			// The callbacks fire synchronously inside this call, so every database write lands in
			// the open transaction.
			xmlreader.parse(new InputSource(urlConnection.getInputStream()));
			mSuccess = true;
		} catch (Exception e) {
			Log.e(getClass().getName(), "", e);
			mSuccess = false;

		} finally {
			// Marked successful only after a whole parse, so an error keeps the old rows.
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
	 * Returns the count announced by rss/total, not the number of screens actually written.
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
				// The text is parsed untrimmed; on NumberFormatException the error is logged and
				// mTotal keeps its previous value.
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
	 * /rss/screens/screen
	 */
	private XMLActionCallback mScreenCallback = new XMLActionCallback(
			"rss/screens/screen") {
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			// Fresh containers per screen keep the fields, children, translations and forms of one
			// screen out of the next.
			mCurrentScreen = new HashMap<String, String>();
			mChildrenList = new LinkedList<Map<String, String>>();
			mTranslationList = new LinkedList<Map<String, String>>();
			formList = new ArrayList<Integer>();
		}

		@Override
		public void onElementEnd(final String currentText) {
			if (mOnProgress != null) {
				// Pre-increment, so the first finished screen reports 1 of mTotal.
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			}
			// The closing event comes after all nested elements have closed, so the screen map and
			// lists are complete here.
			mLastScreenId = mCurrentScreen.get("screen_id");
			ContentValues newInsertValues = new ContentValues();
			// Each column takes one field's text, and a field missing from the feed yields null
			// from Map.get, stored as NULL; some names differ, for example color_summary goes to
			// colorBody and image to gotPhoto.
			newInsertValues.put("_id", mCurrentScreen.get("screen_id"));
			newInsertValues.put("type", mCurrentScreen.get("type"));
			newInsertValues.put("title", mCurrentScreen.get("title"));
			newInsertValues.put("summary", mCurrentScreen.get("summary"));
			newInsertValues.put("body", mCurrentScreen.get("body"));
			newInsertValues.put("colorBkg", mCurrentScreen.get("color_bkg"));
			newInsertValues.put("colorBody", mCurrentScreen.get("color_summary"));
			newInsertValues.put("colorMenuBkg", mCurrentScreen.get("color_content_bkg"));
			newInsertValues.put("colorMenuSummary", mCurrentScreen.get("color_content_summary"));
			newInsertValues.put("colorMenuTitle", mCurrentScreen.get("color_content_title"));
			newInsertValues.put("colorTitle", mCurrentScreen.get("color_title"));
			newInsertValues.put("gotPhoto", mCurrentScreen.get("image"));
			newInsertValues.put("photoHeight", mCurrentScreen.get("image_height"));
			newInsertValues.put("photoWidth", mCurrentScreen.get("image_width"));
			newInsertValues.put("url", mCurrentScreen.get("url"));
			newInsertValues.put("portrait_bg_change_date", mCurrentScreen.get("portrait_bg_change_date"));
			newInsertValues.put("landscape_bg_change_date", mCurrentScreen.get("landscape_bg_change_date"));
			// replace inserts the row or, when it conflicts on a unique key such as a repeated
			// _id, replaces the old one, so a resent screen is updated.
			mDatabase.mDb.replace("Screens", null, newInsertValues);

			// The screen's old child rows are removed before the current list is inserted, so the
			// table ends up with exactly the children in this feed.
			mDatabase.mDb.delete("ScreenChildren", "parentID=?",
					new String[] { String.valueOf(mLastScreenId) });
			for (Map<String,String> child : mChildrenList) {
				newInsertValues = new ContentValues();
				newInsertValues.put("parentID", mLastScreenId);
				newInsertValues.put("childID", child.get("child_id"));
				mDatabase.mDb.insert("ScreenChildren", null, newInsertValues);
			}
			
			// The same delete-then-insert for translations, with the id passed as a bind argument.
			mDatabase.mDb.execSQL("DELETE FROM ScreenTranslation WHERE screenID=?",
				new Object[] { mLastScreenId });
			for (Map<String,String> translation : mTranslationList) {
				newInsertValues = new ContentValues();
				newInsertValues.put("screenID", mLastScreenId);
				newInsertValues.put("languageID", translation.get("language_id"));
				newInsertValues.put("title", translation.get("translation_title"));
				newInsertValues.put("summary", translation.get("translation_summary"));
				newInsertValues.put("body", translation.get("translation_body"));
				mDatabase.mDb.insert("ScreenTranslation", null, newInsertValues);
			}
			// Unlike children and translations, existing ScreenForms rows for this screen are not
			// deleted first; each form id is written with replace.
			for (Integer form : formList) {
				newInsertValues = new ContentValues();
				newInsertValues.put("screen_id", mLastScreenId);
				newInsertValues.put("form_id", form);
				mDatabase.mDb.replace("ScreenForms", null, newInsertValues);
			}
		}
	};
	
	/**
	 * /rss/screens/screen/*
	 */
	private XMLActionCallback mAllScreenitemsCallback = new XMLActionCallback(
			"rss/screens/screen/*") {
		private String mName;
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(final String currentText) {
			// Stores the trimmed text under the element's local name; a name repeated within one
			// screen keeps its last value.
			mCurrentScreen.put(mName, currentText.trim());
		}
	};
	
	/**
	 * /rss/screens/screen/child
	 */
	private XMLActionCallback mChildCallback = new XMLActionCallback(
			"rss/screens/screen/child") {
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			// A new map per child element, filled by the child field callback until the child
			// closes.
			mCurrentChild = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(final String currentText) {
			mChildrenList.add(mCurrentChild);
			// Cleared so field text arriving outside any child element is dropped by the null
			// check in the child field callback.
			mCurrentChild = null;
		}
	};

	/**
	 * /rss/screens/screen/child/*
	 */
	private XMLActionCallback mChildElementCallback = new XMLActionCallback(
			"rss/screens/screen/child/*") {
		private String mName;
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
			mName = localName;
		}

		@Override
		public void onElementEnd(final String currentText) {
			if (mCurrentChild != null)
				mCurrentChild.put(mName, currentText.trim());
		}
	};
	
	/**
	 * /rss/screens/screen/forms/formID
	 */
	private XMLActionCallback mFormsItemsCallback = new XMLActionCallback(
			"rss/screens/screen/forms/formID") {
		@Override
		public void onElementStart(final String localName,
				final Attributes attributes) {
		}

		@Override
		public void onElementEnd(final String currentText) {
			// Null only before the first screen element has opened.
			if (formList != null) {
				// The text is not trimmed, and non-numeric or whitespace-padded text throws
				// NumberFormatException, which this callback does not catch.
				formList.add(Integer.parseInt(currentText));
			}
		}
	};
	
	/**
	 * /rss/screens/screen/translation
	 */
	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
			"rss/screens/screen/translation") {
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
	 * /rss/screens/screen/translation/*
	 */
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
			"rss/screens/screen/translation/*") {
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
