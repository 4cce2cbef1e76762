/*
 * Holds one business category's id, name, icon and display order from the current cursor row. The
 * two strings are passed through Utils.escapeEdgeHTML, and displayOrder is a plain integer read
 * from its column.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class BusinessCategory {
	private int id;
	private String name;
	private String icon;
	private int displayOrder;
	
	public BusinessCategory(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		icon = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("icon")));
		displayOrder = c.getInt(c.getColumnIndex("displayOrder"));
}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}
}
