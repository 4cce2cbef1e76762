/*
 * Downloads an XML feed of blog entries and updates the stored blogs, their comments and their
 * translations inside one transaction. Unlike a full reload, it deletes no table. Each blog row is
 * replaced by its id, and only that blog's comments and translations are deleted and rewritten.
 * Nested callbacks collect a blog's fields, a list of comment maps and a list of translation maps,
 * and the blog end writes them all. A total element, when present, sets the denominator for
 * progress that the blog end advances.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class BlogParser implements Runnable {
	public LoadingProgressCallback mOnProgress;
	/**
	 * Trimmed child texts of the blog being read; this map is recreated at each blog start.
	 */
	private Map<String, String> mCurrentBlog;
	/**
	 * The comment being read; it is null outside a comment element.
	 */
	private Map<String, String> mCurrentComment;
	/**
	 * The translation being read; it is null outside a translation element.
	 */
	private Map<String, String> mCurrentTranslation;
	/**
	 * Finished comment maps for the current blog, in feed order.
	 */
	private List<Map<String, String>> mCommentList;
	private List<Map<String, String>> mTranslationList;
	private XMLActionParser mHandler = new XMLActionParser();
	private Database mDatabase;
	private String mFeedUrl;
	private boolean mSuccess = false;
	/**
	 * Id of the blog most recently written; it is used to scope the deletes and links for its
	 * comments and translations.
	 */
	private String mLastBlogId;

	public BlogParser() {
		mHandler.registerCallback(mTotalCallback);
		mHandler.registerCallback(mBlogCallback);
		mHandler.registerCallback(mAllBlogitemsCallback);
		mHandler.registerCallback(mTranslationCallback);
		mHandler.registerCallback(mAllTranslationitemsCallback);
		mHandler.registerCallback(mCommentsCallback);
		mHandler.registerCallback(mAllCommentelementCallback);
	}

	public void setDatabase(Database db) {
		mDatabase = db;
	}

	/**
	 * No rows are cleared up front, so blogs that are missing from this feed stay in the database.
	 */
	public void run() {
		mDatabase.mDb.beginTransaction();

		try {

			if (mOnProgress != null) {
				// Display an indeterminate progress dialog
				mOnProgress.setProgress(-1, 0, "Connecting...");
			}

			Driver driver = new Driver();
			URL feedUrl = new URL(mFeedUrl);
			URLConnection connection = feedUrl.openConnection();
			connection.setReadTimeout(60000);

			driver.setContentHandler(mHandler);
			driver.parse(new InputSource(connection.getInputStream()));
			// Set only after the parse returns, so an exception anywhere leaves this false and
			// rolls back every blog written in this run.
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

	private XMLActionCallback mBlogCallback = new XMLActionCallback(
			"rss/blogs/blog") {
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// A blog start resets the blog map and both child lists, so comments and translations
			// stay with their own blog.
			mCurrentBlog = new HashMap<String, String>();
			mCommentList = new LinkedList<Map<String, String>>();
			mTranslationList = new LinkedList<Map<String, String>>();
		}

		@Override
		public void onElementEnd(String innerText) {
			if (mOnProgress != null) {
				// Counter and total drive the progress. If the total is 20, the calls go 0/20 from
				// the total element, then 1/20, 2/20 and so on after each blog.
				mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
			}
			
			//Attempt to save new Blog
			mLastBlogId = mCurrentBlog.get("blog_id");
			ContentValues values = new ContentValues();
			// The feed's blog_id is used as _id, so replace below overwrites an existing blog with
			// the same id instead of adding a second row.
			values.put("_id", mCurrentBlog.get("blog_id"));
			values.put("bloggerID", mCurrentBlog.get("blogger_id"));
			values.put("title", mCurrentBlog.get("title"));
			values.put("sourceURL", mCurrentBlog.get("source_url"));
			values.put("summary", mCurrentBlog.get("description"));
			values.put("author", mCurrentBlog.get("author"));
			values.put("credential", mCurrentBlog.get("credential"));
			values.put("link", mCurrentBlog.get("link"));
			values.put("summary", mCurrentBlog.get("description"));
			values.put("sourceURL", mCurrentBlog.get("source_url"));
			values.put("pubDate", mCurrentBlog.get("pubDateShort"));
			values.put("sortDate", mCurrentBlog.get("sortDate"));
			values.put("body", mCurrentBlog.get("body"));
			values.put("image", mCurrentBlog.get("image"));
			values.put("imageCaption", mCurrentBlog.get("image_caption"));
			values.put("imageSource", mCurrentBlog.get("image_source"));

			mDatabase.mDb.replace("Blog", null, values);

			//Delete out any existing comments
			mDatabase.mDb.execSQL("DELETE FROM BlogComments WHERE _id IN (SELECT commentId FROM BlogCommentList WHERE blogID=?)", new Object[] {mLastBlogId});
			// The link rows are deleted after the comments, because the subquery on the line above
			// needs them to find which comments belong to this blog.
			mDatabase.mDb.delete("BlogCommentList", "blogID=?", new String[] {String.valueOf(mLastBlogId)});
			
			//Save out comments
			Iterator<Map<String, String>> iterator = mCommentList.iterator();

			while (iterator.hasNext()) {
				Map<String, String> item = iterator.next();
				
				ContentValues comment_values = new ContentValues();
				comment_values.put("title", "");
				comment_values.put("date", item.get("comment_date"));
				comment_values.put("author", item.get("comment_author"));
				comment_values.put("userid", item.get("comment_userid"));
				comment_values.put("body", item.get("comment_body"));
				
				// Each comment gets a new row, and the row id returned by insert is linked to the
				// blog on the next lines.
				long commentid  = mDatabase.mDb.insert("BlogComments", null, comment_values);
				
				ContentValues comment_list_values = new ContentValues();
				comment_list_values.put("blogID", mLastBlogId);
				comment_list_values.put("commentID", commentid);
				mDatabase.mDb.insert("BlogCommentList", null, comment_list_values);
			}

			//Save out translations
			mDatabase.mDb.execSQL("DELETE FROM BlogTranslation WHERE blogID=?", new Object[] {mLastBlogId});
			// The translations of this blog were deleted just above, so re-reading a blog replaces
			// its translations instead of duplicating them.
			iterator = mTranslationList.iterator();

			while (iterator.hasNext()) {
				Map<String, String> item = iterator.next();
				
				ContentValues translation_values = new ContentValues();
				translation_values.put("blogID", mLastBlogId);
				translation_values.put("languageID", item.get("language_id"));
				translation_values.put("title", item.get("translation_title"));
				translation_values.put("summary", item.get("translation_description"));
				translation_values.put("body", item.get("translation_body"));
				translation_values.put("imageCaption", item.get("translation_image_caption"));
				translation_values.put("imageSource", item.get("translation_image_source"));
				translation_values.put("sourceURL", item.get("translation_source_url"));
				
				mDatabase.mDb.insert("BlogTranslation", null, translation_values);
			}
			
		}
	};

	//Total entries reported by the feed
	int mTotal = 0;
	/**
	 * The callback is registered for the feed's total element; when the feed has none, mTotal
	 * stays 0.
	 */
	private XMLActionCallback mTotalCallback = new XMLActionCallback(
	"rss/total") {
		@Override
		public void onElementEnd(String innerText) {
			try {
				// The text is not trimmed, so " 20" fails the parse. The failure is logged, and
				// mTotal keeps its previous value.
				mTotal = Integer.valueOf(innerText);

				if (mOnProgress != null) {
					mOnProgress.setProgress(0, mTotal, "Loading...");
				}
			} catch (NumberFormatException e) {
				Log.e(BlogParser.class.getName(),
						"Unable to parse as int: " + innerText, e);
			}
		}
	};

	/**
	 * Incremented at each blog end and never reset in this class.
	 */
	private int mCounter = 0;

	private XMLActionCallback mAllBlogitemsCallback = new XMLActionCallback(
			"rss/blogs/blog/*") {
		String mName;

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// The element name is kept as the map key for the text that arrives at the element
			// end.
			mName = qName;
		}

		@Override
		public void onElementEnd(String innerText) {
			mCurrentBlog.put(mName, innerText.trim());
		}
	};
	
	private XMLActionCallback mTranslationCallback = new XMLActionCallback(
	"rss/blogs/blog/translation") {

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// A fresh map for each translation element.
			mCurrentTranslation = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String innerText) {
			// Clearing the reference after adding it makes the child callback drop any text that
			// arrives outside an open translation.
			mTranslationList.add(mCurrentTranslation);
			mCurrentTranslation = null;
		}

	};

	private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
	"rss/blogs/blog/translation/*") {

	String mName;

	@Override
	public void onElementStart(String qName, Attributes attributes) {
		mName = qName;
	}

	@Override
	public void onElementEnd(String innerText) {
		// With no open translation the text is skipped instead of causing a NullPointerException.
		if (mCurrentTranslation != null)
			mCurrentTranslation.put(mName, innerText.trim());
			}
	};

	private XMLActionCallback mCommentsCallback = new XMLActionCallback(
			"rss/blogs/blog/comment") {

		@Override
		public void onElementStart(String qName, Attributes attributes) {
			// A fresh map for each comment element.
			mCurrentComment = new HashMap<String, String>();
		}

		@Override
		public void onElementEnd(String innerText) {
			// The finished comment is queued for the blog end, and the reference is cleared so
			// that stray child text is ignored.
			mCommentList.add(mCurrentComment);
			mCurrentComment = null;
		}

	};

	private XMLActionCallback mAllCommentelementCallback = new XMLActionCallback(
			"rss/blogs/blog/comment/*") {
	
		String mName;
	
		@Override
		public void onElementStart(String qName, Attributes attributes) {
			mName = qName;
		}
	
		@Override
		public void onElementEnd(String innerText) {
			// With no open comment the text is skipped instead of causing a NullPointerException.
			if (mCurrentComment != null)
				mCurrentComment.put(mName, innerText.trim());
		}
	};

	/**
	 * Meaningful only after run() returns; false means every blog write in that run was rolled
	 * back.
	 */
	public boolean getSuccess() {
		return mSuccess;
	}
	
	/**
	 * Must be called before run(), which builds a URL from this string.
	 */
	public void setUrl(String headlinesfeed) {
		mFeedUrl = headlinesfeed;
	}
	
	/**
	 * The count taken from the feed's total element, or 0 if that element was absent or not a
	 * number.
	 */
	public int getTotal() {
		return mTotal;
	}
}
