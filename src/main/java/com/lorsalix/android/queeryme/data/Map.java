/*
 * Builds a map entry from a cursor row, and an optional translation cursor can override its title.
 * The thumbnail blob is kept as raw bytes and decoded only when it is asked for.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorsalix.android.queeryme.Utils;

/**
 * The thumbnail is the decoded image bytes MapsParser stores; a map without one has none.
 */
public class Map {
	private int id;
	private String title;
	private byte[] thumbnail;

	public Map(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		thumbnail = c.getBlob(c.getColumnIndex("thumbnail"));
		if (xlate != null) {
			// The translated title replaces the base one. The xlate cursor must already sit on a
			// row.
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Bitmap getThumbnail() {
		// Decodes the bytes again on each call. A null blob gives null.
		return (thumbnail == null) ? null : BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
	}
}
