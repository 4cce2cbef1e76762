/*
 * Holds one screen row from a database Cursor: text content, a type and URL, background change
 * dates, six color strings and photo details. An optional translation cursor replaces title, body
 * and summary. Both cursors must be positioned before construction, since every column is read in
 * the constructor. Getters hide two kinds of missing data: the text "null" in summary or body
 * becomes an empty string, and empty color strings fall back to fixed six-digit hex defaults. The
 * two change dates are the only fields settable later.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

import java.util.List;

public class Screen {
	private final String TAG = "Screen";
	private int id;
	private int imageHeight, imageWidth;
	private String title, body, summary, type, URL, backgroundColor, bodyColor, menuBackgroundColor,
		menuTitleColor, menuSummaryColor, titleColor, image;
	private boolean hasImage = false;
	private List<Integer> forms;
	private String portraitLastChanged = "";
	private String landscapeLastChanged = "";

	public Screen(Cursor c, Cursor xlate, List<Integer> forms) {
		id = c.getInt(c.getColumnIndex("_id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		// Type, URL and the six color columns go through Utils.prepEdgeHTML, while title, body,
		// summary and the photo flag go through Utils.escapeEdgeHTML.
		type = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("type")));
		URL = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("url")));
		// The change dates are stored exactly as read, without either Utils conversion.
		portraitLastChanged = c.getString(c.getColumnIndex("portrait_bg_change_date"));
		landscapeLastChanged = c.getString(c.getColumnIndex("landscape_bg_change_date"));
		backgroundColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorBkg")));
		bodyColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorBody")));
		menuBackgroundColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorMenuBkg")));
		menuTitleColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorMenuTitle")));
		menuSummaryColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorMenuSummary")));
		titleColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("colorTitle")));
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("gotPhoto")));
		// hasImage is true only when the photo column holds exactly "1".
		if (image.equals("1"))
			hasImage = true;
		else
			hasImage = false;
		// Photo height and width are read whether or not hasImage is true.
		imageHeight = c.getInt(c.getColumnIndex("photoHeight"));
		imageWidth = c.getInt(c.getColumnIndex("photoWidth"));
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			body = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
			summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
		}
		this.forms = forms;
	}
	
	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * The comparison ignores case, so stored "NULL" or "Null" also yields ""; getBody applies the
	 * same rule.
	 */
	public String getSummary() {
		if (summary.equalsIgnoreCase("null"))
			return "";
		else
			return summary;
	}
	
	public String getBody() {
		if (body.equalsIgnoreCase("null"))
			return "";
		else
			return body;
	}
	
	public String getType() {
		return type;
	}
	
	public String getURL() {
		return URL;
	}
	
	/**
	 * An empty stored color returns the default "ffffff". None of the defaults carries a leading
	 * '#'.
	 */
	public String getBackgroundColor() {
		if (backgroundColor.length() == 0)
			return "ffffff";
		else
			return backgroundColor;
	}
	
	/**
	 * Body and menu background default to "000000", menu summary to "ffffff", and title and menu
	 * title both to "ff0000".
	 */
	public String getBodyColor() {
		if (bodyColor.length() == 0)
			return "000000";
		else
			return bodyColor;
	}
	
	public String getMenuBackgroundColor() {
		if (menuBackgroundColor.length() == 0)
			return "000000";
		else
			return menuBackgroundColor;
	}
	
	public String getMenuTitleColor() {
		if (menuTitleColor.length() == 0)
			return "ff0000";
		else
			return menuTitleColor;
	}
	
	public String getMenuSummaryColor() {
		if (menuSummaryColor.length() == 0)
			return "ffffff";
		else
			return menuSummaryColor;
	}
	
	public String getTitleColor() {
		if (titleColor.length() == 0)
			return "ff0000";
		else
			return titleColor;
	}
	
	public boolean hasImage() {
		return hasImage;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	
	public int getImageWidth() {
		return imageWidth;
	}
	
	public List<Integer> getForms() {
		return forms;
	}

	public String getPortraitLastChanged() {
		return portraitLastChanged;
	}

	public void setPortraitLastChanged(String portraitLastChanged) {
		this.portraitLastChanged = portraitLastChanged;
	}

	public String getLandscapeLastChanged() {
		return landscapeLastChanged;
	}

	public void setLandscapeLastChanged(String landscapeLastChanged) {
		this.landscapeLastChanged = landscapeLastChanged;
	}
}
