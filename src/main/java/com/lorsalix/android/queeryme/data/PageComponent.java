/*
 * Holds one page component row: its type, its orientation, its tap action, its placement rectangle
 * and scroll height, and three optional image blobs with a pop-up offset. The blobs stay raw and
 * are decoded through Page.toBitmap only when a getter is called. Every field is read once in the
 * constructor from the cursor's current row.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.graphics.Bitmap;

/**
 * One component of a publication page (ScrollView, Hidden, Overlay or Webview) and the action a
 * tap on it takes.
 */
public class PageComponent {
	private int x, y, width, height, scrollHeight, popX, popY;
	private String type, orientation, actionType, actionVar;
	private byte[] image, tapImage, popImage;

	public PageComponent(Cursor c) {
		type = c.getString(c.getColumnIndex("type"));
		orientation = c.getString(c.getColumnIndex("orientation"));
		actionType = c.getString(c.getColumnIndex("action_type"));
		actionVar = c.getString(c.getColumnIndex("action_var"));
		x = c.getInt(c.getColumnIndex("x"));
		y = c.getInt(c.getColumnIndex("y"));
		width = c.getInt(c.getColumnIndex("width"));
		height = c.getInt(c.getColumnIndex("height"));
		scrollHeight = c.getInt(c.getColumnIndex("scroll_height"));
		// Any of the three blobs may be null. The matching getter then returns null instead of a
		// Bitmap.
		image = c.getBlob(c.getColumnIndex("image"));
		tapImage = c.getBlob(c.getColumnIndex("tap_image"));
		popImage = c.getBlob(c.getColumnIndex("pop_image"));
		popX = c.getInt(c.getColumnIndex("pop_x"));
		popY = c.getInt(c.getColumnIndex("pop_y"));
	}

	public String getType() {
		return type;
	}

	public String getOrientation() {
		return orientation;
	}

	public String getActionType() {
		return actionType;
	}

	public String getActionVar() {
		return actionVar;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getScrollHeight() {
		return scrollHeight;
	}

	public int getPopX() {
		return popX;
	}

	public int getPopY() {
		return popY;
	}

	/**
	 * Each call decodes the bytes again, so a caller that reuses the image should keep the
	 * returned Bitmap.
	 */
	public Bitmap getImage() {
		return Page.toBitmap(image);
	}

	public Bitmap getTapImage() {
		return Page.toBitmap(tapImage);
	}

	public Bitmap getPopImage() {
		return Page.toBitmap(popImage);
	}
}
