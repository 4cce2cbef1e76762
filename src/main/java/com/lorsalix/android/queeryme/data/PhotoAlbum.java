/*
 * Holds one photo album row from a database Cursor, with an optional translation cursor. The
 * constructor reads the base columns and parses the publication date. It then lets the translation
 * row replace title, description and source URL, and afterwards the object is read only through
 * getters.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoAlbum {
	private final String TAG = "PhotoAlbum";
	private int id, numPhotos, updated, sortDate;
	private String title, link, description, imageURL, sourceURL;
	private Date pubDate;
	private String location;
	
	public PhotoAlbum(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		description = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("description")));
		link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("link")));
		imageURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("imageUrl")));
		sourceURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("sourceUrl")));
		numPhotos = c.getInt(c.getColumnIndex("numPhotos"));
		sortDate = c.getInt(c.getColumnIndex("sortDate"));
		updated = c.getInt(c.getColumnIndex("updated"));
		// Publication text is parsed as an abbreviated English month, day and four-digit year.
		// pubDate holds the current time first, so a failed parse, which is only logged, leaves
		// that value.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy",Locale.ENGLISH);
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pubDate")));
		pubDate = new Date();
		try {
			pubDate = sdf.parse(s);
		} catch (Exception e) {
			Log.e(TAG,"Bad pub date format",e);
		}
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			// The translated description comes from the translation row's "summary" column, while
			// the base description comes from "description".
			description = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
			sourceURL = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("sourceURL")));
		}
	}

	public int getId() {
		return id;
	}

	public int getNumPhotos() {
		return numPhotos;
	}

	public String getLocation() {
		return location;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public int getSortDate() {
		return sortDate;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getSourceURL() {
		return sourceURL;
	}
	
	public int getUpdated() {
		return updated;
	}
}
