/*
 * Holds one album row read from a database Cursor: its id, name, summary and count. The
 * constructor reads the cursor's current row once, and the getters expose the values with no
 * setters.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class YouShootAlbum {
	private final String TAG = "YouShootAlbum";
	private int id, count;
	private String name, summary;
	
	public YouShootAlbum(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		count = c.getInt(c.getColumnIndex("count"));
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public int getCount() {
		return count;
	}

}
