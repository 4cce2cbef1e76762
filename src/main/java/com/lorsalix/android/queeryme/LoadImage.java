package com.lorsalix.android.queeryme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorsalix.android.queeryme.net.HTTPUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Load an image from a URL and return it as a Bitmap.  Note that it
 * runs the request on the calling thread, so if called on the UI thread it
 * will block the UI.
 *
 */
public class LoadImage {

	/**
	 * Returns null when loadUrl yields no stream or the bytes do not decode as an image. Read
	 * errors propagate as IOException.
	 */
	public static Bitmap loadImage(String imageUrl) throws IOException {
		Bitmap retval = null;
		InputStream is = HTTPUtils.loadUrl(imageUrl);
		if (null != is) {
			// The whole response is buffered in memory before decoding, so peak memory is about
			// twice the image size.
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			while (true) {
				int numRead = is.read(buffer);
				if (-1 == numRead) {
					break;
				}
				buf.write(buffer, 0, numRead);
			}
			retval = BitmapFactory.decodeStream(new ByteArrayInputStream(buf.toByteArray()));
		}
		return retval;
	}
}
