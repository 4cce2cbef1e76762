/*
 * Downloads an XML feed from a URL and streams it through a SAX driver into an XMLActionParser,
 * whose path-keyed callbacks fill shared per-item buffers with story fields, channel ids,
 * translations and comments. When an item element closes, its story row is replaced and its
 * comment, channel and translation rows are deleted and rewritten from those buffers. setDatabase
 * and setUrl must be called before run(), which does all writes inside one transaction;
 * mOnProgress is optional and receives item counts against the feed's declared total.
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

public class StoryParser implements Runnable{
	private String mFeedUrl;
	/**
	 * Stays 0 until an rss/total element parses, so progress reported before then has a zero
	 * denominator.
	 */
	int mTotal = 0;
	/**
	 * Incremented once per finished item and never reset, so repeated run() calls on one instance
	 * keep counting upward.
	 */
	private int mCounter = 0;
	public LoadingProgressCallback mOnProgress;
	private Database mDatabase;
	/**
	 * Key of the item being written, used to scope the deletes and inserts of its child rows.
	 */
	private String mLastStoryId;
	/**
	 * These per-item buffers are replaced with fresh ones at each item start, so nothing carries
	 * over from the previous story.
	 */
	private List<String> mChannelList;
	private List<Map<String,String>> mTranslationList;
	private List<Map<String,String>> mCommentList;
	private Map<String,String> mCurrentStory;
	private Map<String,String> mCurrentTranslation;
	private Map<String,String> mCurrentComment;

	private XMLActionParser mHandler = new XMLActionParser();
	private boolean mSuccess = false;


	private XMLActionCallback mStoryCallback = new XMLActionCallback("rss/channel/item") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mCurrentStory = new HashMap<String,String>();
			mCommentList = new LinkedList<Map<String,String>>();
			mChannelList =new LinkedList<String>();
			mTranslationList = new LinkedList<Map<String,String>>();
		}

		@Override
		public void onElementEnd(String innerText) {

			// Pre-increment means the third finished item of a 20-item feed reports 3 of 20.
			if(mOnProgress!=null){
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			}

			// A missing story_id element leaves this null, and every child-table write below is
			// then keyed by null.
			mLastStoryId = mCurrentStory.get("story_id");

			ContentValues contentValues = new ContentValues();
			contentValues.put("_id", mCurrentStory.get("story_id"));
			contentValues.put("channel", mCurrentStory.get("channel"));
			contentValues.put("author", mCurrentStory.get("author"));
			contentValues.put("credential", mCurrentStory.get("credential"));
			contentValues.put("link", mCurrentStory.get("link"));
			contentValues.put("summary", mCurrentStory.get("description"));
			contentValues.put("sourceURL", mCurrentStory.get("source_url"));
			contentValues.put("pubDate", mCurrentStory.get("pubDateShort"));
			contentValues.put("sortDate", mCurrentStory.get("sortDate"));
			contentValues.put("body", mCurrentStory.get("body"));
			contentValues.put("hero", mCurrentStory.get("hero"));
			contentValues.put("image", mCurrentStory.get("image"));
			contentValues.put("imageCaption", mCurrentStory.get("image_caption"));
			contentValues.put("imageSource", mCurrentStory.get("image_source"));
			contentValues.put("title", mCurrentStory.get("title"));
			contentValues.put("updated","1");

			// replace inserts or overwrites on a conflicting key, so reloading a story updates its
			// existing row in place.
			mDatabase.mDb.replace("Stories", null, contentValues);

			// Comments are removed through the CommentList link rows first; deleting the links
			// beforehand would leave no way to find these comment rows.
			mDatabase.mDb.execSQL("DELETE FROM Comments WHERE _id IN (SELECT commentId FROM CommentList WHERE storyId=?)",new Object[]{mLastStoryId});
			mDatabase.mDb.delete("CommentList", "storyId=?", new String[]{String.valueOf(mLastStoryId)});
			for(Map<String,String> m : mCommentList){
				ContentValues cv = new ContentValues();
				cv.put("title", "");
				cv.put("date", m.get("comment_date"));
				cv.put("author", m.get("comment_author"));
				cv.put("userid", m.get("comment_userid"));
				cv.put("body", m.get("comment_body"));
				// The generated row id returned here becomes the link from story to comment.
				long commentid = mDatabase.mDb.insert("Comments", null, cv);
				ContentValues content = new ContentValues();
				content.put("storyId", mLastStoryId);
				content.put("commentId", commentid);
				mDatabase.mDb.insert("CommentList", null, content);
			}

			// Channel links are cleared and rebuilt from this item's channel_id elements; a
			// repeated id in the feed is inserted again.
			mDatabase.mDb.delete("ChannelList", "storyID=?", new String[]{String.valueOf(mLastStoryId)});
			for(String channel : mChannelList){
				ContentValues cv = new ContentValues();
				cv.put("storyID", mLastStoryId);
				cv.put("channelID",channel);
				mDatabase.mDb.insert("ChannelList", null, cv);
			}

			// Translations are replaced wholesale, so ones dropped from the feed disappear
			// locally.
			mDatabase.mDb.execSQL("DELETE FROM StoryTranslation WHERE storyID=?",new Object[]{mLastStoryId});
			for(Map<String,String> m : mTranslationList){
				ContentValues cv = new ContentValues();
				cv.put("storyID", mLastStoryId);
				cv.put("languageID",m.get("language_id"));
				cv.put("title", m.get("translation_title"));
				cv.put("summary", m.get("translation_description"));
				cv.put("body", m.get("translation_body"));
				cv.put("imageCaption", m.get("translation_image_caption"));
				cv.put("imageSource",m.get("translation_image_source"));
				cv.put("sourceURL",m.get("translation_source_url"));
				mDatabase.mDb.insert("StoryTranslation", null, cv);
			}
		}
	};
	
	private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
		
		@Override
		public void onElementEnd(String innerText) {
			try{
				// Text such as "42" sets the total to 42; non-numeric text is logged and mTotal
				// keeps its earlier value.
				mTotal=Integer.valueOf(innerText);
				if(mOnProgress!=null) mOnProgress.setProgress(0, mTotal, "Loading...");
			} catch (NumberFormatException e){
				Log.e(StoryParser.class.getName(), "Unable to parse as int: " + innerText,e);
			}
		}
	};
	
	private XMLActionCallback mAllStoryitemsCallback = new XMLActionCallback("rss/channel/item/*") {
		// Holds the tag name between start and end, so the text is stored under the element's own
		// name, for example title or body.
		private String name;
		
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			name = qName;
		}
		@Override
		public void onElementEnd(String innerText) {
			mCurrentStory.put(name, innerText.trim());
		}
	};

	private XMLActionCallback mChannelCallback = new XMLActionCallback("rss/channel/item/channel_id") {

		@Override
		public void onElementEnd(String innerText) {
			mChannelList.add(innerText.trim());
		}
	};

	private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/channel/item/translation") {

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// The map exists only between a translation's start and end, which is what the null
			// check in the child callback relies on.
			mCurrentTranslation=new HashMap<String,String>();
		}

		@Override
		public void onElementEnd(String innerText) {
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation=null;
		}

	};

	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/channel/item/translation/*") {
		private String name;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			name = qName;
		}
		@Override
		public void onElementEnd(String innerText) {
			// Skips child values when no translation map is open.
			if(mCurrentTranslation!=null)
				mCurrentTranslation.put(name, innerText.trim());
		}
	};

	private XMLActionCallback mCommentsCallback = new XMLActionCallback("rss/channel/item/comment") {

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// Each comment gets its own map, which is appended to the item's comment list when the
			// comment element closes.
			mCurrentComment=new HashMap<String,String>();
		}

		@Override
		public void onElementEnd(String innerText) {
			mCommentList.add(mCurrentComment);
			mCurrentComment=null;
		}

	};

	private XMLActionCallback mAllCommentelementCallback = new XMLActionCallback("rss/channel/item/comment/*") {
		private String name;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			name = qName;
		}
		@Override
		public void onElementEnd(String innerText) {
			// Skips child values when no comment map is open.
			if(mCurrentComment!=null)
				mCurrentComment.put(name, innerText.trim());
		}
	};

	/**
	 * Every callback is registered here, so a parser is ready for parsing as soon as it is
	 * constructed.
	 */
	public StoryParser() {
		this.mHandler.registerCallback(mTotalCallback);
		this.mHandler.registerCallback(mStoryCallback);
		this.mHandler.registerCallback(mAllStoryitemsCallback);

		this.mHandler.registerCallback(mTranslationCallback);
		this.mHandler.registerCallback(mAllTranslationitemsCallback);

		this.mHandler.registerCallback(mCommentsCallback);
		this.mHandler.registerCallback(mAllCommentelementCallback);

		this.mHandler.registerCallback(mChannelCallback);
	}

	public void setDatabase(Database database){
		this.mDatabase = database;
	}

	/**
	 * Downloads the feed and parses it into the database within a single transaction
	 */
	@Override
	public void run() {
		// The transaction opens before connecting, so a network or parse failure at any point
		// discards every row written during this run.
		this.mDatabase.mDb.beginTransaction();
		try{
			// A current of -1 marks the connecting phase, before any item count is known.
			if (this.mOnProgress != null) this.mOnProgress.setProgress(-1, 0, "Connecting...");

			Driver driver = new Driver();

			URL url = new URL(this.mFeedUrl);
			URLConnection connection = url.openConnection();
			// Only the read timeout is set, at 60 seconds; the connect phase uses the connection's
			// default.
			connection.setReadTimeout(60000);
			driver.setContentHandler(this.mHandler);
			driver.parse(new InputSource(connection.getInputStream()));
			// Reached only if the whole document parsed without throwing.
			this.mSuccess=true;
		} catch (Exception e){
			Log.e(getClass().getName(),"",e);
			this.mSuccess=false;
		} finally{
			// Marked successful only after a whole parse, so an error keeps the old rows.
			if (mSuccess) this.mDatabase.mDb.setTransactionSuccessful();
			this.mDatabase.mDb.endTransaction();
		}
	}

	/**
	 * Reflects the most recent run(); false before run() has been called.
	 */
	public boolean getSuccess(){return this.mSuccess;}
	public void setUrl(String headlinesfeed) {
		this.mFeedUrl=headlinesfeed;
	}

	/**
	 * Returns the total declared by the feed, or 0 if the feed has no rss/total element.
	 */
	public int getTotal() {
		return this.mTotal;
	}

	public Database getDatabase() {
		return this.mDatabase;
	}

}
