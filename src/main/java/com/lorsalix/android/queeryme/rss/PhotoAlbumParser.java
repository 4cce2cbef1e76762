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

/**
 * This class parses RSS feeds from the server and should be executed as a separate Thread.<br/>
 * It will read the feed and insert the content into the installed database.
 *
 */
public class PhotoAlbumParser implements Runnable {

	/**
	 * Optional; every progress update is skipped while this is null.
	 */
	public LoadingProgressCallback mOnProgress;

	/**
	 * Indicates the total number of records that this rss feed will process.<br/>
	 * This might be changed during parsing, so read this *after* this Runnable has finished.
	 */
	int mTotal = 0;
	/**
	 * Incremented once per closed item, so it reaches mTotal only if the feed's total matches its
	 * item count.
	 */
	private int mCounter = 0;

	private XMLActionParser mHandler = new XMLActionParser();
	private String mFeedUrl;

	private boolean mSuccess = false;
	private Database mDatabase;
	
	/**
	 * Rebuilt at each item start, so translations never carry over from one item to the next.
	 */
	private List <Map<String,String>> mTranslationList;
	private Map <String,String> mCurrentPhotoalbum;
	private Map <String,String> mCurrentTranslation;
	/**
	 * Key used to delete and re-insert this item's translation rows; null if the item had no
	 * story_id child.
	 */
	private String mLastPhotoalbumId;
	
	//**************************************************************************
	//Listeners that will be run depending on what tag is processed; registered in the constructor
	//**************************************************************************
	/**
	 * Called each time the rss/channel/item tag is closed.<br/>
	 * We save the photoalbum to the database.
	 */
	private XMLActionCallback mPhotoalbumCallback = new XMLActionCallback("rss/channel/item") {

		@Override
		public void onElementStart(final String qName, final Attributes attributes) {
			
			// A fresh map per item keeps fields from an earlier item from leaking into one that
			// omits them.
			mCurrentPhotoalbum = new HashMap <String,String>();
			mTranslationList = new LinkedList <Map<String,String>>();
		}

		@Override
		public void onElementEnd(final String innerText) {
			
			//Advance the progress callback
			if ( mOnProgress != null )
			{
				mOnProgress.setProgress( ++mCounter, mTotal, "Loading..." );
			}

			// Read after all children have closed, since the child callbacks fill the map before
			// this end tag fires.
			mLastPhotoalbumId = mCurrentPhotoalbum.get("story_id");
			
			//Replace the photoalbum.
			ContentValues values = new ContentValues();
			values.put("_id", mCurrentPhotoalbum.get("story_id"));
			values.put("numPhotos", mCurrentPhotoalbum.get("numPhotos"));
			values.put("title", mCurrentPhotoalbum.get("title"));
			values.put("link", mCurrentPhotoalbum.get("link"));
			values.put("description", mCurrentPhotoalbum.get("description"));
			values.put("sourceURL", mCurrentPhotoalbum.get("source_url"));
			values.put("pubDate", mCurrentPhotoalbum.get("pubDateShort"));
            values.put("sortDate", mCurrentPhotoalbum.get("sortDate"));
			values.put("imageURL", mCurrentPhotoalbum.get("image"));
			
			
			// Replace rather than insert, so re-reading the feed updates an album with the same
			// _id instead of failing.
			mDatabase.mDb.replace("PhotoAlbums", null /*nullColumnHack*/, values);

			//Remove all existing (like from another language)
			mDatabase.mDb.execSQL("DELETE FROM PhotoAlbumTranslation WHERE photoalbumID=?", new Object[] { mLastPhotoalbumId });
			
			//Add new translation
			for ( Map <String,String> item : mTranslationList )
			{
				values = new ContentValues();
				values.put("photoalbumID", mLastPhotoalbumId);
				values.put("languageID", item.get("language_id"));
				values.put("title", item.get("translation_title"));
				values.put("summary", item.get("translation_description"));
				values.put("sourceURL", item.get("translation_source_url"));
				
				// These rows match the DELETE just above, so each item's translations are fully
				// replaced on every parse.
				mDatabase.mDb.insert("PhotoAlbumTranslation", null /*nullColumnHack*/, values);
			}

		}
	};

	/////////////////////////////////////////////////////
	// This listener is called each time the rss/channel/item/translation start tag is found.
	private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/channel/item/translation") {

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mCurrentTranslation = new HashMap <String,String>();
		}

		@Override
		public void onElementEnd(String innerText) {
			//We have reached the end of the translation.
			//The values to be saved should now be in mCurrentTranslation.
			
			mTranslationList.add( mCurrentTranslation );
			// Cleared so translation children found outside a translation element are not stored
			// in the map.
			mCurrentTranslation = null;
		}
	};
	////////////////////////////////////////////////////
	
	
	//////////////////////////////////////////////////
	// This listener is called each time the rss/channel/item/translation/* child of translation closes
	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/channel/item/translation/*") {

		// Only one name is kept, so this relies on children being leaf elements that close before
		// the next one starts.
		private String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;
		}

		@Override
		public void onElementEnd(String innerText) {
			//We have reached the end of one of the children.
			if ( mCurrentTranslation != null )
			{
				// The null check drops values that arrive when no translation is open.
				mCurrentTranslation.put(mName,innerText.trim());
			}
		}
	};
	//////////////////////////////////////////////////
	

	//////////////////////////////////////////////////
	// This listener is called each time the rss/channel/item/* child of photoalbum closes
	private XMLActionCallback mAllPhotoalbumitemsCallback = new XMLActionCallback("rss/channel/item/*") {

		private String mName;
		
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;
		}

		@Override
		public void onElementEnd(String innerText) {
			//We have reached the end of one of the children.
			mCurrentPhotoalbum.put(mName,innerText.trim());
		}
	};
	//////////////////////////////////////////////////
	
	///////////////////////////////////////////////////
	// This is called each time the rss/total tag is closed
	// We grab the number of records from this.
	private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
		@Override
		public void onElementEnd(final String sBody)
		{
			try
			{
				// An empty or non-numeric body leaves mTotal at its earlier value; the error is
				// only logged.
				mTotal = Integer.valueOf(sBody);

				//The first time we are done we know what the total will be
				if ( mOnProgress != null )
				{
					mOnProgress.setProgress( 0, mTotal, "Loading..." );
				}
			}
			catch ( NumberFormatException E )
			{
				Log.e(PhotoAlbumParser.class.getName(), "Unable to parse as int: " + sBody, E);
			}
		}
	};


	/**
	 * Registers the tag callbacks.
	 */
	public PhotoAlbumParser() {		
		// Both the item and item child patterns can match under an item, so the per-item maps must
		// be set up at item start before any child callback uses them.
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mPhotoalbumCallback);
		mHandler.registerCallback(mAllPhotoalbumitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
	}

	/**
	 * The database to which to write requested feed info.
	 * @param database the database to which to write requested feed info
	 */
	public void setDatabase(Database database) {
		mDatabase = database;
	}
	
	/**
	 * Starts parsing the RSS feed.
	 */
	@Override
	public void run() {
		Log.i(PhotoAlbumParser.class.getName(), "Reading Url: " + mFeedUrl );
		
		// The whole feed is written in one transaction, so readers never see half a feed.
		mDatabase.mDb.beginTransaction();
		try {

			if ( mOnProgress != null )
			{
				// -1 with total 0 marks the connecting phase, before any counts are known.
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}

			//This is the parser that will do all the work - we tell it what handler to use
			Driver parser = new Driver();
			
			URL url = new URL(mFeedUrl);
			URLConnection hc = url.openConnection();
			// 60000 ms read timeout; a stalled read throws and lands in the catch below.
			hc.setReadTimeout(60000);
			
			parser.setContentHandler(mHandler);
			parser.parse(new InputSource(hc.getInputStream()));
			
			// On success
			mSuccess  = true;
		} catch (Exception E) {
			
			Log.e(getClass().getName(), "", E);

			mSuccess = false;

		} finally {
			
			// Marked successful only after a whole parse, so an error keeps the old rows.
			if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
			mDatabase.mDb.endTransaction();
		}
	}

	/** @return true if the feed was parsed successfully */
	public boolean getSuccess()
	{
		return mSuccess;
	}

	public void setUrl(String feed) {
		mFeedUrl = feed;
	}
	
	/**
	 * Only meaningful after run finishes, since rss/total may arrive at any point in the feed.
	 */
	public int getTotal()
	{
		return mTotal;
	}

}
