/*
 * Models one conference presenter from a cursor row, and can override title and bio with a
 * translated row. getName joins the two name parts, and getSummary combines title and affiliation
 * into one line, skipping whichever is missing.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class ConferencePresenter {
	private final String TAG = "ConferencePresenter";
	private int id;
	private String firstName;
	private String lastName;
	private String title;
	private String affiliation;
	private String bio;
	private boolean hasImage;
	private String image;
	
	public ConferencePresenter(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		firstName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("firstname")));
		lastName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("lastname")));
		bio = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("bio")));
		affiliation = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("affiliation")));
		// The photo column is used as a flag: only the text "1" sets hasImage. The string itself
		// is still kept in image.
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("fragment_photo")));
		if (image.equals("1")) {
			hasImage = true;
		} else {
			hasImage = false;
		}
		// Only title and bio are translated; the names and affiliation stay as read from c.
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			bio = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("bio")));
		}
	}
	
	public int getId() {
		return id;
	}
	
	public String getAffiliation() {
		return affiliation;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getName() {
		return firstName + " " + lastName;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Null or the text "null" counts as missing. Title T with affiliation A gives "T, A"; title
	 * "null" with affiliation A gives "A"; both missing gives "".
	 */
	public String getSummary() {
		String summary = title;
		if (summary == null || summary.equals("null"))
			summary = "";
		if (affiliation != null && affiliation.equals("null") == false) {
			if (summary.length() > 0)
				summary += ", ";
			summary += affiliation;
		}
		return summary;
	}

	public String getBio() {
		return bio;
	}

	public String getImage() {
		return image;
	}
	
	public boolean hasImage() {
		return hasImage;
	}
}
