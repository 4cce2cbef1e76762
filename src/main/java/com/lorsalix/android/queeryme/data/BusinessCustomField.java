/*
 * Holds the id and name of one custom field definition from the current cursor row, with the name
 * passed through Utils.escapeEdgeHTML.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class BusinessCustomField {
	private int id;
	private String name;

	public BusinessCustomField(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	
}
