package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One of the user's uploaded photos; its image is fetched by id from the server.
 */
public class MyPhoto {
	private int id, categoryID;
	private String caption, status;

	/**
	 * Reads the current row. The category comes from the category_id column, and caption and
	 * status are escaped like the other text fields.
	 */
	public MyPhoto(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		caption = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("caption")));
		status = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("status")));
		categoryID = c.getInt(c.getColumnIndex("category_id"));
	}

	public int getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public String getStatus() {
		return status;
	}

	public int getCategoryID() {
		return categoryID;
	}
}
