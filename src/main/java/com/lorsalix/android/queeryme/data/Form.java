/*
 * Models one form's settings from the current cursor row. When a translation cursor is passed,
 * title, type and instructions are replaced from it.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Form {
	private int id;
	private String title;
	private String login;
	private String instructions;
	private String confirmation;
	private String socialMediaText;
	private String linkToText;
	private String type;
	
	public Form(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("id"));
		instructions = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("instructions")));
		confirmation = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("confirmation")));
		socialMediaText = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("social_media_text")));
		linkToText = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("link_to_text")));
		login = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("login")));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
		// Only these three fields are translated; confirmation, social media text, link text and
		// login keep their values from c.
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			type = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("type")));
			// Translated instructions go through Utils.prepEdgeHTML, not the escapeEdgeHTML used
			// for every other field, including the untranslated instructions above.
			instructions = Utils.prepEdgeHTML(xlate.getString(xlate.getColumnIndex("instructions")));
		}
	}

	public int getId() {
		return id;
	}

	public String getInstructions() {
		return instructions;
	}

	public String getConfirmation() {
		return confirmation;
	}
	
	public String getSocialMediaText() {
		return socialMediaText;
	}
	
	public String getLogin() {
		return login;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getType() {
		return type;
	}

	public String getLinkToText() {
		return linkToText;
	}
}
