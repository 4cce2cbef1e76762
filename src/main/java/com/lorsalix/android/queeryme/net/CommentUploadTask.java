/*
 * Posts a comment on a story to the addcomment.php script under Common.APPS_URL and records
 * whether the server's XML answer reported success. The caller runs it, typically off the UI
 * thread, and reads getSuccess once run has returned. Any exception while posting or parsing is
 * logged and leaves the result false.
 */
package com.lorsalix.android.queeryme.net;

import android.util.Log;

import com.lorsalix.android.queeryme.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runnable that posts a user's comment on a story for the editors to approve.
 */
public class CommentUploadTask implements Runnable
{
	private static final String TAG = "CommentUploadTask";

	private static final String script = "addcomment.php";

	private String mUrl = Common.APPS_URL + script;

	private String mStoryId, mUserId, mBody;
	private boolean mSuccess = false;

	public CommentUploadTask(String storyId, String userId, String body)
	{
		mStoryId = storyId;
		mUserId = userId;
		mBody = body;
	}

	/**
	 * False until run has finished with a success answer; a failed or unrun task also reads false.
	 */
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
			pairs.add(new BasicNameValuePair("storyID", mStoryId));
			pairs.add(new BasicNameValuePair("userID", mUserId));
			pairs.add(new BasicNameValuePair("comment", mBody));
			// True only when the comment_result element's trimmed text equals "success" in any
			// letter case; other text or no such element gives false.
			mSuccess = HTTPUtils.postForResult(mUrl, pairs, "comment_result");
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error uploading comment.", e);
		}
	}
}
