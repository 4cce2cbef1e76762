/*
 * Holds one notification row read from a database Cursor: a device type, a title and text, three
 * buttons each with a label and a link, and a cancel button label. Everything is read once in the
 * constructor from the cursor's current row and exposed through getters. There is no translation
 * cursor and no setter.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class SystemNotification {
	private final String TAG = "SystemNotification";
	private int id;
	private String deviceType, title, text, button1, button1Link, button2, button2Link,
		button3, button3Link, buttonCancel;
	
	public SystemNotification(Cursor c) {
		// This row's key column is "id", whereas Movie, Screen and Sponsor read "_id".
		id = c.getInt(c.getColumnIndex("id"));
		deviceType = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("device_type")));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		text = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("text")));
		button1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button1")));
		button1Link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button1_link")));
		button2 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button2")));
		button2Link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button2_link")));
		button3 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button3")));
		button3Link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button3_link")));
		buttonCancel = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("button_cancel")));
	}

	public int getId() {
		return id;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getButton1() {
		return button1;
	}

	public String getButton1Link() {
		return button1Link;
	}

	public String getButton2() {
		return button2;
	}

	public String getButton2Link() {
		return button2Link;
	}

	public String getButton3() {
		return button3;
	}

	public String getButton3Link() {
		return button3Link;
	}

	public String getButtonCancel() {
		return buttonCancel;
	}

}
