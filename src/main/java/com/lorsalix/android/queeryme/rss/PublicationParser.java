package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Base64;
import android.util.Log;

import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.services.LoadPublicationService;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * Reads one issue's page feed and stores its pages and their components, with their images, into
 * the database. It reports progress to the parent service once per stored page.
 */
public class PublicationParser implements Runnable {
	
	private final static String TAG = "PublicationParser";
	
	private XMLActionParser mHandler = new XMLActionParser();
	private String mFeedUrl;
	
	private Database mDatabase;

	private boolean mSuccess = false;

	/**
	 * Also read by the component callback for page_id, so a page's id child must come before its
	 * components to be linked.
	 */
	private Map <String,String> mCurrentPage;
	private Map <String,String> mComponent;
	/**
	 * Never incremented here; progress is reported through parent instead.
	 */
	private int mCounter = 0; 
	
	private LoadPublicationService parent;
	//**************************************************************************
	//Listeners that will be run depending on what tag is processed; registered in the constructor
	//**************************************************************************
	/**
	 * Called each time the rss/issue/page tag is closed.<br/>
	 * We save the page to the database.
	 */
	private XMLActionCallback mPageCallback = new XMLActionCallback("rss/issue/page") {

		@Override
		public void onElementStart(final String qName, final Attributes attributes) {
			// A new map per page, which means component callbacks inside this page see only this
			// page's fields.
			mCurrentPage = new HashMap <String,String>();
		}

		@Override
		public void onElementEnd(final String innerText) {
			
			ContentValues values = new ContentValues();
			values.put("id", mCurrentPage.get("page_id"));
			values.put("pub_id", mCurrentPage.get("issue_id"));
			values.put("display_order", mCurrentPage.get("display_order"));
			values.put("title", mCurrentPage.get("page_title"));
			values.put("category", mCurrentPage.get("page_category"));
			values.put("summary", mCurrentPage.get("page_summary"));
			
			// Image children are Base64 text and are stored as decoded bytes; missing children
			// leave the column out of the replace.
			if ( mCurrentPage.get("landscape") != null )
			{
				// Base64.decode throws IllegalArgumentException on bad input, which aborts the
				// parse and is caught in run.
				final byte[] inflated = Base64.decode(mCurrentPage.get("landscape"), android.util.Base64.DEFAULT);
				
				values.put("landscape_image", inflated);
			}
			
			if ( mCurrentPage.get("landscape_thumbnail") != null )
			{
				final byte[] inflated = Base64.decode(mCurrentPage.get("landscape_thumbnail"), android.util.Base64.DEFAULT);
				
				values.put("landscape_thumbnail", inflated);
			}
			
			if ( mCurrentPage.get("portrait") != null )
			{
				final byte[] inflated = Base64.decode(mCurrentPage.get("portrait"), android.util.Base64.DEFAULT);
				
				values.put("portrait_image", inflated);
			}
			
			if ( mCurrentPage.get("portrait_thumbnail") != null )
			{
				final byte[] inflated = Base64.decode(mCurrentPage.get("portrait_thumbnail"), android.util.Base64.DEFAULT);
				
				values.put("portrait_thumbnail", inflated);
			}
			
			mDatabase.mDb.replace("Pages", null /*nullColumnHack*/, values);
			// Called after each page is written, so progress counts stored pages.
			parent.updateProgress();
		}
	};

	/////////////////////////////////////////////////////
	// This listener is called each time the rss/issue/page/* start tag is found.
	private XMLActionCallback mPageItemCallback = new XMLActionCallback("rss/issue/page/*") {

		private String mName;
		
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// Component children also match deeper patterns, but only direct page children should
			// match this one.
			mName = qName;
		}

		@Override
		public void onElementEnd(final String innerText) {
			//We have reached the end of one of the children.
			mCurrentPage.put(mName,innerText.trim());
		}
	};
	////////////////////////////////////////////////////
	
	/**
	 * Called each time the rss/issue/page/component tag is closed.<br/>
	 * We save the component to the database.
	 */
	private XMLActionCallback mPageComponentCallback = new XMLActionCallback("rss/issue/page/component") {

		@Override
		public void onElementStart(final String qName, final Attributes attributes) {
			// A fresh map per component stops values from the previous component being reused.
			mComponent = new HashMap <String,String>();
		}

		@Override
		public void onElementEnd(final String innerText) {
			
			// Depends on page_id already having been parsed within the current page element.
			final String page_id = mCurrentPage.get("page_id");
			
			// Components are only saved when their page has an id.
			if (page_id != null && !page_id.isEmpty()) {
				
				//Replace the component.
				ContentValues values = new ContentValues();
				values.put("id", mComponent.get("component_id"));
				values.put("page_id", page_id);
				values.put("type", mComponent.get("component_type"));
				values.put("action_type", mComponent.get("component_action_type"));
				values.put("action_var", mComponent.get("component_action_var"));
				values.put("x", mComponent.get("component_coordinate_x"));
				values.put("y", mComponent.get("component_coordinate_y"));
				values.put("orientation", mComponent.get("component_orientation"));
				values.put("scroll_height", mComponent.get("component_scrollheight"));
				values.put("width", mComponent.get("component_width"));
				values.put("height", mComponent.get("component_height"));
				values.put("graphic_type", mComponent.get("component_graphic_type"));
				
				if ( mComponent.get("component_image") != null )
				{
					// Optional images are decoded only when present, so absent ones stay out of
					// the row.
					final byte[] inflated = Base64.decode(mComponent.get("component_image"), android.util.Base64.DEFAULT);
					
					values.put("image", inflated);
				}
				
				if ( mComponent.get("component_tap_image") != null )
				{
					final byte[] inflated = Base64.decode(mComponent.get("component_tap_image"), android.util.Base64.DEFAULT);
					
					values.put("tap_image", inflated);
				}
				
				if ( mComponent.get("component_pop_image") != null )
				{
					final byte[] inflated = Base64.decode(mComponent.get("component_pop_image"), android.util.Base64.DEFAULT);
					
					values.put("pop_image", inflated);
				}
				
				values.put("pop_image_type", mComponent.get("component_pop_image_type"));
				values.put("pop_x", mComponent.get("component_pop_coordinate_x"));
				values.put("pop_y", mComponent.get("component_pop_coordinate_y"));
				values.put("pop_url", mComponent.get("component_pop_url"));
				
				// Replace keys on id, so a repeated component_id overwrites the earlier row.
				mDatabase.mDb.replace("PageComponents", null /*nullColumnHack*/, values);
			}
		}
	};
	

	/////////////////////////////////////////////////////
	// This listener is called each time the rss/issue/page/component/* start tag is found.
	private XMLActionCallback mPageComponentItemCallback = new XMLActionCallback("rss/issue/page/component/*") {

		private String mName;
		
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;
		}

		@Override
		public void onElementEnd(final String innerText) {
			//We have reached the end of one of the children.
			//The values to be saved are collected in mComponent.
			mComponent.put(mName,innerText.trim());
		}
	};
	////////////////////////////////////////////////////
	

	/**
	 * Registers the tag callbacks.
	 */
	public PublicationParser(LoadPublicationService parent) {	
		// Depends on MainActivity.TheMainActivity being set before construction; the database
		// comes from its application context.
		this.mDatabase = Database.getSingleton(MainActivity.TheMainActivity.getApplicationContext());

		// The page map is created at page start, before any page child or component callback runs.
		mHandler.registerCallback(mPageCallback);
		mHandler.registerCallback(mPageItemCallback);
		mHandler.registerCallback(mPageComponentCallback);
		mHandler.registerCallback(mPageComponentItemCallback);
		this.parent = parent;
	}
	
	/**
	 * Starts parsing the RSS feed.
	 */
	@Override
	public void run() {
		Log.i(TAG, "Reading Url: " + mFeedUrl );
		
		// All pages of the issue are written in one transaction; large decoded images make this a
		// single long write.
		mDatabase.mDb.beginTransaction();
		try {

			//This is the parser that will do all the work - we tell it what handler to use
			Driver parser = new Driver();
			
			URL url = new URL(mFeedUrl);
			URLConnection hc = url.openConnection();
			// 60000 ms read timeout on the image-heavy feed; a stall throws into the catch.
			hc.setReadTimeout(60000);
			
			parser.setContentHandler(mHandler);
			parser.parse(new InputSource(hc.getInputStream()));
		
			// On success
			mSuccess  = true;
			Log.d(TAG, "Finished loading the publication file.");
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
	
}
