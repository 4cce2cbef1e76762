/*
 * Holds a conference track's id and name from the current cursor row. When a translation cursor is
 * given, its name column replaces the original, and both are escaped through Utils.escapeEdgeHTML.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class ConferenceTrack {
	@SuppressWarnings("unused")
	private final String TAG = "ConferenceTrack";
	
	private int id;
	private String name;
	
	public ConferenceTrack(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		if (xlate != null) {
			name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
		}
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
}
