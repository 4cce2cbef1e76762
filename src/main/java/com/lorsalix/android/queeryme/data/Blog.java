/*
 * Builds a model of one blog post from the current row of a cursor, passing each string column
 * through Utils.escapeEdgeHTML. It points to its author through bloggerID, parses the publication
 * timestamp from text and works out hasImage from the image column. Unlike Article, it takes no
 * translation cursor and has no hero flag.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Blog {
	@SuppressWarnings("unused")
	private final String TAG = "Blog";
	private int id;
	/**
	 * Id of the Blogger row this post belongs to, read as an int. The constructor does not check
	 * that such a blogger exists.
	 */
	private int bloggerID;
	private String title;
	private String summary;
	private String author;
	private String credential;
	private String link;
	private String sourceURL;
	private Date pubDate;
	private String body;
	private String image;
	private String imageCaption;
	private boolean updated;
	private boolean hasImage;
	
	/**
	 * Reads only the current row and neither moves nor closes the cursor, so positioning and
	 * closing stay with the caller.
	 */
	public Blog(Cursor c) {
		id = c.getInt(c.getColumnIndex("_id"));
		bloggerID = c.getInt(c.getColumnIndex("bloggerID"));
		author = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("author")));
		credential = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("credential")));
		link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("link")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		sourceURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("sourceURL")));

		// Falls back to the current date if the stored date can't be parsed
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
		// The pattern is a date, then a 24-hour time, then a time-zone token, in the English
		// locale. Text in any other shape throws inside the try and is logged.
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pubDate")));
		pubDate = new Date();
		try {
			pubDate = sdf.parse(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad date format", e);
		}
		
		body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image")));
		imageCaption = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("imageCaption")));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		// Only the value 1 means updated.
		updated = c.getInt(c.getColumnIndex("updated")) == 1;
		// Same rule as Article: empty text or the literal text "null" means no image.
		if (image.equals("null") == false && image.length() != 0) {
			hasImage = true;
		} else {
			hasImage = false;
		}
	}

	public int getId() {
		return id;
	}
	
	public int getBloggerID() {
		return bloggerID;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public String getCredential() {
		return credential;
	}
	
	public String getLink() {
		return link;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getSourceURL() {
		return sourceURL;	
	}
	
	public Date getPubDate() {
		return pubDate;
	}
	
	public String getBody() {
		return body;
	}
	
	public String getImage() {
		return image;
	}
	
	public String getImageCaption() {
		return imageCaption;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isUpdated() {
		return updated;
	}
	
	public boolean hasImage() {
		return hasImage;
	}
}
