/*
 * Holds one sponsor row from a database Cursor, with an optional translation cursor that replaces
 * name and summary. categoryName is not read from either cursor: it starts empty and is filled
 * later by setCategoryName.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Sponsor {
	private final String TAG = "Sponsor";
	private int id, categoryID;
	/**
	 * Only categoryName has an initializer; the other Strings stay null until the constructor
	 * assigns them.
	 */
	private String name, summary, URL, alpha, image, categoryName = "";
	private boolean hasImage;

	public Sponsor(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		URL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("url")));
		alpha = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("alpha")));
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("fragment_photo")));
		categoryID = c.getInt(c.getColumnIndex("categoryID"));
		// The null check makes a missing photo value count as no image; hasImage is true only for
		// exactly "1".
		if (image != null && image.equals("1"))
			hasImage = true;
		else
			hasImage = false;
		if (xlate != null) {
			name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
			summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
		}

	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public String getSummary() {
		return summary;
	}

	public String getURL() {
		return URL;
	}

	public String getAlpha() {
		return alpha;
	}

	public String getImage() {
		return image;
	}

	public boolean hasImage() {
		return hasImage;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

}
