/*
 * Uploads a photo and its caption to youshoot_create.php under Common.APPS_URL, sending the bitmap
 * as Base64 JPEG text in the "image" form field. The user id is read from MainActivity when run
 * executes, not when the task is built. getSuccess is read after run returns; any exception,
 * including one while encoding the bitmap, is logged and leaves it false.
 */
package com.lorsalix.android.queeryme.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runnable that uploads a new photo of the current user, with its caption, to the named album.
 */
public class YouShootCreateTask implements Runnable
{
	private static final String TAG = "YouShootCreateTask";

	private static final String script = "youshoot_create.php";

	private String mUrl = Common.APPS_URL + script;

	private String mAlbum, mCaption;
	private Bitmap mBitmap;
	private boolean mSuccess = false;

	public YouShootCreateTask(String album, String caption, Bitmap bitmap)
	{
		mAlbum = album;
		mCaption = caption;
		mBitmap = bitmap;
	}

	public boolean getSuccess()
	{
		return mSuccess;
	}

	@Override
	public void run()
	{
		try
		{
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("appID", "" + Common.APPLICATION_ID));
			pairs.add(new BasicNameValuePair("userID", "" + MainActivity.getUserID()));
			pairs.add(new BasicNameValuePair("album", mAlbum));
			pairs.add(new BasicNameValuePair("caption", mCaption));
			// encodeImage compresses to JPEG at quality 90 and Base64-encodes without line breaks,
			// so the whole picture travels as one form value.
			pairs.add(new BasicNameValuePair("image", HTTPUtils.encodeImage(mBitmap)));
			// The server's upload_result element must read "success" for the task to count as
			// done.
			mSuccess = HTTPUtils.postForResult(mUrl, pairs, "upload_result");
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error uploading photo.", e);
		}
	}
}
