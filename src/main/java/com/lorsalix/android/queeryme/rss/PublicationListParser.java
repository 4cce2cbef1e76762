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
import org.xmlpull.v1.sax2.Driver;

/**
 * This class parses RSS feeds from the server and should be executed as a separate Thread.<br/>
 * It will read the feed and insert the content into the installed database.
 *
 */
public class PublicationListParser implements Runnable {
	
	private final static String TAG = "PublicationListParser";
	
	public LoadingProgressCallback mOnProgress;

	/**
	 * Indicates the total number of records that this feed will process.<br/>
	 * This might be changed during parsing, so read this *after* this Runnable has finished.
	 */
	int mTotal = 0;
	/**
	 * Counts closed issues; it is never reset, so the object is meant for a single run.
	 */
	private int mCounter = 0;
	
	private XMLActionParser mHandler = new XMLActionParser();
	private String mFeedUrl;
	/**
	 * Stamped on every issue row, so all issues in one feed belong to this title.
	 */
	private int titleID;

	private boolean mSuccess = false;
	private Database mDatabase;

	/**
	 * Replaced at each issue start so that fields missing from one issue are not taken from the
	 * one before it.
	 */
	private Map <String,String> mCurrentIssue;
	
	//**************************************************************************
	//Listeners that will be run depending on what tag is processed; registered in the constructor
	//**************************************************************************
	/**
	 * Called each time the rss/issue tag is closed.<br/>
	 * We save the issue to the database.
	 */
	private XMLActionCallback mIssueCallback = new XMLActionCallback("rss/issue") {

		@Override
		public void onElementStart(final String qName, final Attributes attributes) {
			mCurrentIssue = new HashMap <String,String>();
		}

		@Override
		public void onElementEnd(final String innerText) {
			//Advance the progress callback
			if ( mOnProgress != null )
			{
				mOnProgress.setProgress( ++mCounter, mTotal, "Loading..." );
			}

			// Null when the issue has no issue_id child; the replace still runs with a null id.
			final String issue_id = mCurrentIssue.get("issue_id");
			
			//Replace the issue.
			ContentValues values = new ContentValues();
			values.put("id", issue_id);
			values.put("title_id", titleID);
			values.put("title", mCurrentIssue.get("issue_title"));
			values.put("live", mCurrentIssue.get("issue_live"));
			values.put("pages", mCurrentIssue.get("issue_pages"));
			values.put("filesize", mCurrentIssue.get("issue_filesize"));
			values.put("filesize_lores", mCurrentIssue.get("issue_filesize_lores"));
			values.put("date", mCurrentIssue.get("issue_date"));
            values.put("lastupdate", mCurrentIssue.get("issue_lastupdate"));
            values.put("datesort", mCurrentIssue.get("issue_datesort"));

			// Replace keys on the table's unique columns, so reloading the list overwrites
			// existing issues.
			mDatabase.mDb.replace("Publications", null /*nullColumnHack*/, values);

		}
	};
	
	///////////////////////////////////////////////////
	// This is called each time the rss/total tag is closed
	// We grab the number of records from this.
	private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
		@Override
		public void onElementEnd(final String sBody)
		{
			try
			{
				// A non-numeric total is logged and ignored, and the progress stays indeterminate.
				mTotal = Integer.valueOf(sBody);

				//The first time we are done we know what the total will be
				if ( mOnProgress != null )
				{
					mOnProgress.setProgress( 0, mTotal, "Loading..." );
				}
			}
			catch ( NumberFormatException E )
			{
				Log.e(TAG, "Unable to parse as int: " + sBody, E);
			}
		}
	};
	
	
	//////////////////////////////////////////////////
	// This listener is called each time the rss/issue/* child of issue closes
	private XMLActionCallback mIssueItemCallback = new XMLActionCallback("rss/issue/*") {

		private String mName;
		
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// Only the latest child name is kept, which relies on issue children being leaf
			// elements.
			mName = qName;
		}

		@Override
		public void onElementEnd(String innerText) {
			//We have reached the end of one of the children.
			mCurrentIssue.put(mName,innerText.trim());
		}
	};
	//////////////////////////////////////////////////

	/**
	 * Registers the tag callbacks.
	 */
	public PublicationListParser(int titleID) {
		this.titleID = titleID;
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mIssueCallback);
		mHandler.registerCallback(mIssueItemCallback);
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
		Log.i(TAG, "Reading Url: " + mFeedUrl );
		
		// One transaction covers the whole list, so all issues are written as a single batch.
		mDatabase.mDb.beginTransaction();
		try {

			if ( mOnProgress != null )
			{
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}

			//This is the parser that will do all the work - we tell it what handler to use
			Driver parser = new Driver();
			
			URL url = new URL(mFeedUrl);
			URLConnection hc = url.openConnection();
			// 60000 ms; a stalled server raises an exception instead of blocking the thread
			// forever.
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
	
	public int getTotal()
	{
		return mTotal;
	}

}
