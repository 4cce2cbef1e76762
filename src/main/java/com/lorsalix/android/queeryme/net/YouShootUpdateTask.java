/*
 * Sends a photo's new caption and status to youshoot_update.php under Common.APPS_URL, with the
 * current user's id read from MainActivity at run time. The status string is passed through
 * unchecked. After run returns, getSuccess tells whether the XML answer's update_result read
 * "success"; an exception is logged and leaves it false.
 */
package com.lorsalix.android.queeryme.net;

import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runnable that changes the caption and status (Active, Inactive, Pending) of one of the current
 * user's photos.
 */
public class YouShootUpdateTask implements Runnable
{
	/**
	 * Sent with every log line this task writes.
	 */
	private static final String TAG = "YouShootUpdateTask";

	private static final String script = "youshoot_update.php";

	private String mUrl = Common.APPS_URL + script;

	/**
	 * The int photo id is turned into text with "" + when the form is built.
	 */
	private int mPhotoId;
	private String mCaption, mStatus;
	private boolean mSuccess = false;

	public YouShootUpdateTask(int photoId, String caption, String status)
	{
		mPhotoId = photoId;
		mCaption = caption;
		mStatus = status;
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
			pairs.add(new BasicNameValuePair("photoID", "" + mPhotoId));
			pairs.add(new BasicNameValuePair("caption", mCaption));
			pairs.add(new BasicNameValuePair("status", mStatus));
			// Any answer other than "success" in update_result, in any letter case, leaves
			// mSuccess false.
			mSuccess = HTTPUtils.postForResult(mUrl, pairs, "update_result");
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error updating photo.", e);
		}
	}
}
