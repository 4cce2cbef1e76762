/*
 * Holds one pin placed on a map: its integer x and y position, and its colour, title and text,
 * each string passed through Utils.escapeEdgeHTML.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class MapPin {
	private int x, y;
	private String color, title, text;

	public MapPin(Cursor c) {
		x = c.getInt(c.getColumnIndex("x"));
		y = c.getInt(c.getColumnIndex("y"));
		color = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("color")));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		text = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("text")));
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getColor() {
		return color;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
