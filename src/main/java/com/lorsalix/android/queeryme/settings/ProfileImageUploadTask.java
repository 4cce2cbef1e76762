/*
 * Sends the current user's profile photo, as Base64 JPEG text, with the app and user ids to
 * adduserprofileimage.php under Common.APPS_URL. Unlike the other upload tasks it never reads the
 * answer. getSuccess is true once the post has completed without an exception, whatever the server
 * replied.
 */
package com.lorsalix.android.queeryme.settings;

import android.graphics.Bitmap;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.net.HTTPUtils;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runnable that posts the current user's profile photo together with the app and user IDs.
 */
public class ProfileImageUploadTask implements Runnable
{
	private static final String TAG = "ProfileImageUploadTask";

	private static final String script = "adduserprofileimage.php";

	private String mUrl = Common.APPS_URL + script;

	private Bitmap mBitmap;

	private boolean mSuccess = false;

	public ProfileImageUploadTask(Bitmap bitmap)
	{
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
			// The user id comes from MainActivity when run executes, not when the task was made.
			pairs.add(new BasicNameValuePair("userID", "" + MainActivity.getUserID()));
			pairs.add(new BasicNameValuePair("image", HTTPUtils.encodeImage(mBitmap)));
			HTTPUtils.HttpPost(mUrl, pairs);
			// Only reached if encoding, sending and reading the answer all completed without
			// throwing.
			mSuccess = true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error uploading profile image.", e);
		}
	}
}
