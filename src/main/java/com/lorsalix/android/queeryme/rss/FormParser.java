/*
 * Downloads an XML feed of forms and mirrors it into the Forms and FormTranslation tables. run
 * streams the connection through a SAX driver into mHandler, whose path callbacks share this
 * instance's fields: a form's start creates mCurrentForm and mTranslationList, its children and
 * translations fill them, and the form's end writes them out. Every write happens inside one
 * transaction that run commits only after the whole feed has parsed.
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

public class FormParser implements Runnable {
	/**
	 * Set from the rss/total element; stays 0 if the feed has none or it fails to parse, and
	 * progress is then reported against a total of 0.
	 */
	int mTotal = 0;
	/**
	 * Counts forms finished over this instance's life; run never resets it, so a second run keeps
	 * counting from where the first stopped.
	 */
	private int mCounter = 0;
	
	private final String TAG = "FormParser";
	private Database mDatabase;
	
	private String mFeedUrl;
	
	private Map<String, String> mCurrentForm;
	private Map<String, String> mCurrentTranslation;
	private List<Map<String, String>> mTranslationList;
	
	private String mLastFormId;
	
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;
	public LoadingProgressCallback mOnProgress;
	
	/**
	 * A fresh map and list at each form start keep one form's fields and translations from leaking
	 * into the next; the child callbacks need them to exist before they write.
	 */
	private XMLActionCallback mFormCallback = new XMLActionCallback("rss/forms/form") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mCurrentForm = new HashMap<String, String>();
			mTranslationList = new LinkedList<Map<String, String>>();
		}
		@Override
		public void onElementEnd(String body) {
			 if(mOnProgress!=null) mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			 
			 mLastFormId = mCurrentForm.get("form_id");
			 ContentValues values = new ContentValues();
			 // A tag missing from the form gives null, which is stored as a NULL column; replace
			 // inserts the row or overwrites one with a conflicting key, so a form id repeated in
			 // the feed keeps its last version.
			 values.put("id", mCurrentForm.get("form_id"));
			 values.put("type", mCurrentForm.get("form_type"));
			 values.put("login", mCurrentForm.get("form_login"));
			 values.put("title", mCurrentForm.get("form_title"));
			 values.put("instructions", mCurrentForm.get("form_instructions"));
			 values.put("confirmation", mCurrentForm.get("form_confirmation"));
			 values.put("social_media_text", mCurrentForm.get("form_socialmediatext"));
			 values.put("link_to_text", mCurrentForm.get("form_linktotext"));
			 mDatabase.mDb.replace("Forms", null, values);
			 
			 // Clearing this form's translations first keeps a repeated form from doubling them:
			 // if id 7 appears twice with three translations each, the second pass deletes the
			 // first three and ends with three, not six.
			 mDatabase.mDb.execSQL("DELETE FROM FormTranslation WHERE formID=?", new Object[]{mLastFormId});
			 for(Map<String, String> translation : mTranslationList) {
				ContentValues translationValues = new ContentValues();
				translationValues.put("formID", mLastFormId);
				translationValues.put("languageID", translation.get("language_id"));
				translationValues.put("title", translation.get("translation_title"));
				translationValues.put("instructions", translation.get("translation_instructions"));
				mDatabase.mDb.insert("FormTranslation", null, translationValues);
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
	/**
	 * Stores each child's trimmed text under its raw tag name, e.g. <form_title> becomes the key
	 * "form_title" read above; mName is set on start and read on end.
	 */
	private XMLActionCallback mAllFormitemsCallback = new XMLActionCallback("rss/forms/form/*") {
		private String mName;
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;
		}
		@Override
		public void onElementEnd(String body) {
			mCurrentForm.put(mName, body.trim());
		}
	};
	private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/forms/form/translation") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mCurrentTranslation = new HashMap<String, String>();
		}
		@Override
		public void onElementEnd(String body) {
			mTranslationList.add(mCurrentTranslation);
			// Nulling it once the list holds it makes the item callback below drop any field that
			// arrives outside a translation element.
			mCurrentTranslation = null;
		}
	};
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/forms/form/translation/*") {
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
	
	/**
	 * Wires every callback into the one handler; setDatabase and setUrl must also be called before
	 * run.
	 */
	public FormParser() {
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mFormCallback);
        mHandler.registerCallback(mAllFormitemsCallback);
        mHandler.registerCallback(mTranslationCallback);
        mHandler.registerCallback(mAllTranslationitemsCallback);
	}
	
	public void setDatabase(Database database) {
		mDatabase = database;
	}
	
	@Override
	public void run() {

		// mDatabase must be set first: a null database throws at beginTransaction, outside the
		// try, so run ends with that exception and mSuccess is never set.
		Log.i(TAG, "Reading Url: " + mFeedUrl);
		// These deletes run inside the transaction, so a failed download keeps the old forms.
		mDatabase.mDb.beginTransaction();
		mDatabase.mDb.delete("Forms", null, null);
		mDatabase.mDb.delete("FormTranslation", null, null);
		
		try {
			if(mOnProgress!=null) mOnProgress.setProgress(-1, 0, "Connecting...");
			Driver mReader = new Driver();
			URL url = new URL(mFeedUrl);
			URLConnection connection = url.openConnection();
			// A read that stalls for 60 seconds throws, and the catch below treats it like any
			// other failure.
			connection.setReadTimeout(60000);
			mReader.setContentHandler(mHandler);
	
			// Parsing is synchronous, so each callback and its database writes run on this thread
			// inside the open transaction.
			mReader.parse(new InputSource(connection.getInputStream()));
			mSuccess = true;
	
		} catch (Exception e) { 	
			// Any exception, including a runtime one thrown by a callback partway through the
			// feed, ends here and leaves mSuccess false.
			Log.e(TAG, "", e);
			mSuccess = false; 
		}
		finally {
			// Marked successful only after a whole parse; on error the old rows come back.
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
