package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * A sub tab of a smart menu item; a translation replaces only the name.
 */
public class SmartMenuSubItem {
	private int id, displayOrder;
	private String name;

	public SmartMenuSubItem(Cursor c, Cursor xlate) {
		// The id comes from the subTabID column, not from an id column.
		id = c.getInt(c.getColumnIndex("subTabID"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		// displayOrder always comes from the main row, even when a translation is given.
		displayOrder = c.getInt(c.getColumnIndex("displayOrder"));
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

	public int getDisplayOrder() {
		return displayOrder;
	}
}
