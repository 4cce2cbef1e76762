/*
 * Holds the welcome screen's escaped title and body, taken from a base row.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * A translation replaces the title and body.
 */
public class Welcome {
	private String title, body;

	public Welcome(Cursor c, Cursor xlate) {
		// The base values are always read first, so the base cursor must sit on a row even when a
		// translation follows.
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			body = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
		}
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}
