/*
 * Holds one publication row: its id, its title id, its escaped title, its page count and its file
 * size.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * The translation cursor is accepted but never read.
 */
public class Publication {
	private int id, titleID, pages;
	/**
	 * The file size is read with getLong, so sizes beyond the int range are kept whole.
	 */
	private long filesize;
	private String title;

	public Publication(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("id"));
		titleID = c.getInt(c.getColumnIndex("title_id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		pages = c.getInt(c.getColumnIndex("pages"));
		filesize = c.getLong(c.getColumnIndex("filesize"));
	}

	public int getId() {
		return id;
	}

	public int getTitleID() {
		return titleID;
	}

	public String getTitle() {
		return title;
	}

	public int getPages() {
		return pages;
	}

	public long getFilesize() {
		return filesize;
	}
}
