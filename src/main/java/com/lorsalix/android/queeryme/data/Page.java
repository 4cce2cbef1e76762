package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A publication page; its images are the decoded bytes PublicationParser stores, made into
 * bitmaps on each call.
 */
public class Page {
	private int id;
	private byte[] landscapeImage, portraitImage;

	public Page(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		landscapeImage = c.getBlob(c.getColumnIndex("landscape_image"));
		portraitImage = c.getBlob(c.getColumnIndex("portrait_image"));
	}

	/**
	 * PageComponent uses this too. A null array gives null instead of being decoded.
	 */
	static Bitmap toBitmap(byte[] b) {
		return (b == null) ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	public int getId() {
		return id;
	}

	public Bitmap getLandscapeImage() {
		return toBitmap(landscapeImage);
	}

	public Bitmap getPortraitImage() {
		return toBitmap(portraitImage);
	}
}
