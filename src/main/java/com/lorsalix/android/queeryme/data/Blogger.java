/*
 * Holds a blogger's id, name and bio from the current cursor row, with both strings passed through
 * Utils.escapeEdgeHTML. Blog rows refer to it through bloggerID.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Blogger {

	@SuppressWarnings("unused")
	private final String TAG = "Blogger";
	
	private int id;
	private String bio;
	private String name;
	
	public Blogger(Cursor c) {
		id = c.getInt(c.getColumnIndex("_id"));
		bio = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("bio")));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	
	public String getBio() {
		return bio;
	}
}
