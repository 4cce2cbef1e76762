/*
 * Posts the user's entry for one giveaway to addgiveawayentry.php under Common.APPS_URL and keeps
 * whether the XML answer reported success. Read getSuccess after run has returned; any exception
 * is logged and leaves it false.
 */
package com.lorsalix.android.queeryme.net;

import android.util.Log;

import com.lorsalix.android.queeryme.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runnable that enters the user in a giveaway.
 */
public class GiveawayEntryTask implements Runnable
{
	private static final String TAG = "GiveawayEntryTask";

	private static final String script = "addgiveawayentry.php";

	private String mUrl = Common.APPS_URL + script;

	private String mGiveawayId, mUserId;
	private boolean mSuccess = false;

	public GiveawayEntryTask(String giveawayId, String userId)
	{
		mGiveawayId = giveawayId;
		mUserId = userId;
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
			// The numeric application id is turned into a string by concatenating it with "".
			pairs.add(new BasicNameValuePair("appID", "" + Common.APPLICATION_ID));
			pairs.add(new BasicNameValuePair("giveawayID", mGiveawayId));
			pairs.add(new BasicNameValuePair("userID", mUserId));
			// Succeeds only when entry_result holds "success", ignoring case and surrounding
			// spaces.
			mSuccess = HTTPUtils.postForResult(mUrl, pairs, "entry_result");
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error entering giveaway.", e);
		}
	}
}
