/*
 * Builds a model of one article from the current row of a database cursor, and can replace its
 * text fields with a translated row. Each string column passes through Utils.escapeEdgeHTML. The
 * publication date is parsed from text, and whether an image exists is worked out from the image
 * column. Once built, the object exposes only getters and keeps no reference to either cursor.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Article {
	@SuppressWarnings("unused")
	private final String TAG = "Article";
	private int id;
	private String channel;
	private String title;
	private String summary;
	private String author;
	private String credential;
	private String link;
	private String sourceURL;
	private Date pubDate;
	/**
	 * Integer sort key read straight from its column. It is separate from pubDate and is not
	 * parsed from text.
	 */
	private int sortDate;
	private String body;
	private boolean isHero;
	private String image;
	private String imageCaption;
	private String imageSource;
	private boolean updated;
	private boolean hasImage;
	
	/**
	 * Reads the row at the current position of c and neither moves nor closes c or xlate. The
	 * caller must position both cursors first and close them afterwards. hero is stored as given
	 * and is not read from the cursor.
	 */
	public Article(Cursor c, Cursor xlate, boolean hero) {
		isHero = hero;
		id = c.getInt(c.getColumnIndex("_id"));
		channel = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("channel")));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		author = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("author")));
		credential = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("credential")));
		link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("link")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		sourceURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("sourceURL")));
		sortDate = c.getInt(c.getColumnIndex("sortDate"));

		// Falls back to the current date if the stored date can't be parsed
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
		// The pattern expects an English three-letter month name, a two-digit day, a comma and a
		// four-digit year. Text in any other shape throws inside the try and is logged.
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pubDate")));
		// Assigned before the try so that pubDate is never left unset when parse throws.
		pubDate = new Date();
		try {
			pubDate = sdf.parse(s);
		} catch(Exception e) {
			Log.e(TAG, "Bad date format", e);
		}

		body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image")));
		imageCaption = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("imageCaption")));
		imageSource = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("imageSource")));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		// Only the integer 1 counts as updated; 0 or any other value gives false.
		updated = c.getInt(c.getColumnIndex("updated")) == 1;
		// An image exists only when the column is neither empty nor the literal text "null". So ""
		// gives false, "null" gives false, and any other text gives true.
		if (image.equals("null") == false && image.length() != 0) {
			hasImage = true;
		} else {
			hasImage = false;
		}
		// A translated row overrides title, summary, body, imageCaption, imageSource and
		// sourceURL. Channel, author, credential, link, image and both dates keep their values
		// from c, so hasImage reflects the untranslated image column.
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
			body = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
			imageCaption = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("imageCaption")));
			imageSource = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("imageSource")));
			sourceURL = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("sourceURL")));
		}
	}

	public int getId() {
		return id;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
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
	
	public String getSourceURL() {
		return sourceURL;
	}
	
	public Date getPubDate() {
		return pubDate;
	}
	
	public int getSortDate() {
		return sortDate;
	}
	
	public String getBody() {
		return body;
	}
	
	public boolean isHero() {
		return isHero;
	}
	
	public String getImage() {
		return image;
	}
	
	public boolean hasImage() {
		return hasImage;
	}
	
	public String getImageCaption() {
		return imageCaption;
	}
	
	public String getImageSource() {
		return imageSource;
	}
	
	public boolean isUpdated() {
		return updated;
	}
}
