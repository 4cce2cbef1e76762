/*
 * Uploads the signed-in user's profile by posting the user's name/value pairs, plus the app ID and
 * user ID, to the adduserprofile endpoint through HTTPUtils.HttpPost. Callers check getSuccess
 * after run.
 */
package com.lorsalix.android.queeryme.settings;

import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.net.HTTPUtils;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfileUploadTask implements Runnable
{
	private static final String TAG = "ProfileUploadTask";
	
	public static final String PROFILE_URL =Common.APPS_URL+"adduserprofile.php";
	
	private boolean mSuccess = false;
	
	public ProfileUploadTask()
	{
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
			// Get the user data
			PrideUser user = MainActivity.getPrideUser();
			
			// When the ID is -1 or the profile has no pairs, nothing is sent, but mSuccess is
			// still set to true below. True therefore means only that no exception occurred.
			if(user.ID!=-1)
			{
			    List<NameValuePair> profilePairs = user.toNameValuePairs();
			
			    if(profilePairs.size()>0)
			    {
			    	profilePairs.add( new BasicNameValuePair("appID", ""+Common.APPLICATION_ID));
			    	// The user ID comes from MainActivity.getUserID, not from user.ID checked
			    	// above.
			    	profilePairs.add( new BasicNameValuePair("userID", ""+MainActivity.getUserID()));
			    				
			    	HTTPUtils.HttpPost(PROFILE_URL,profilePairs);
				}
			}

			mSuccess = true;
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error uploading profile from form.",e);
		}
	}
}
