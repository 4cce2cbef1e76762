/*
 * Downloads an XML feed of languages and writes each language, with its English-to-other
 * translation pairs, into the Language and LanguageTranslation tables. run streams the connection
 * through a SAX driver into mHandler; a language's start creates mCurrentLanguage and
 * mTranslationList, its child elements and nested translations fill them, and its end writes the
 * language row and then its pairs. No table is cleared first, so languages absent from the feed
 * keep their rows. The writes sit in one transaction that commits only after a full parse, and no
 * progress is reported.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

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

public class LanguageParser implements Runnable {
	private static String TAG = "LanguageParser";
	private Database mDatabase;
	
	private String mFeedUrl;
	
	private Map<String, String> mCurrentLanguage;
	private Map<String, String> mCurrentTranslation;
	private List<Map<String, String>> mTranslationList;

	private String mLastLanguageId;
	
	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;
	
	private XMLActionCallback mLanguageCallback = new XMLActionCallback("rss/languages/language") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mCurrentLanguage = new HashMap<String, String>();
			// Fresh containers per language keep one language's fields and translations out of the
			// next.
			mTranslationList = new LinkedList<Map<String, String>>();
		}
		@Override
		public void onElementEnd(String body) {
			
			mLastLanguageId = mCurrentLanguage.get("language_id");
			ContentValues values = new ContentValues();
			// A missing tag gives null, stored as NULL; replace inserts or overwrites the row with
			// a conflicting key, so a repeated language id keeps its last version.
			values.put("_id", mCurrentLanguage.get("language_id"));
			values.put("language", mCurrentLanguage.get("language_name"));
			mDatabase.mDb.replace("Language", null, values);
	
			// Clearing this language's pairs before inserting means a reload replaces them instead
			// of appending: a language holding five stored pairs and sent with three ends with
			// three.
			mDatabase.mDb.execSQL("DELETE FROM LanguageTranslation WHERE languageID=?", new Object[]{mLastLanguageId});
			for(Map<String, String> translation : mTranslationList) {
				ContentValues translationValues = new ContentValues();
				translationValues.put("languageID", mLastLanguageId);
				translationValues.put("english", translation.get("english"));
				translationValues.put("other", translation.get("other"));
				
				mDatabase.mDb.insert("LanguageTranslation", null, translationValues);
			}
		}
	};
	private XMLActionCallback mAllLanguageitemsCallback = new XMLActionCallback("rss/languages/language/*") {
		private String mName;
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;
		}
		@Override
		public void onElementEnd(String body) {
			// Keys are raw tag names, e.g. <language_name> becomes "language_name"; this assumes
			// the language start has already created the map.
			mCurrentLanguage.put(mName, body.trim());
		}
	};
	/**
	 * Translations sit one level deeper here, inside a translations element, and each one carries
	 * an english and an other field.
	 */
	private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/languages/language/translations/translation") {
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
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/languages/language/translations/translation/*") {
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
	
	public LanguageParser() {
        mHandler.registerCallback(mLanguageCallback);
        mHandler.registerCallback(mAllLanguageitemsCallback);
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
		Log.i(TAG, "Reading Url: " + mFeedUrl);
	
		mDatabase.mDb.beginTransaction();
		
		try {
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
			// Marked successful only after a whole parse, so an error keeps the old rows.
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
}
