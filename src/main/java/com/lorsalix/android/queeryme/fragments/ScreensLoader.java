/*
 * Opens a screen looked up by id, acting on its exact type string. A "Web View" screen with a
 * non-empty URL starts a view intent. Menu and info screens replace the main content frame with a
 * new fragment added to the back stack, and other types do nothing. The title falls back to the
 * caller's old title, then to the application name.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Screen;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class ScreensLoader {
	public static final String TAG = "ScreensLoader";
	
	public static void loadScreen(Activity a, int screenID, String oldtitle) {
		Screen screen = DataVault.getScreen(screenID);
		String title = screen != null ? screen.getTitle() : null;
		
		// A missing, empty, or literal "null" title is replaced. Example: the title "null" with
		// oldtitle "News" gives "News".
		if (title == null || title.length() == 0 || title.equalsIgnoreCase("null")) {
			if (oldtitle != null) {
				title = oldtitle;
			}
			else {
				title = Common.APPLICATION;
			}
		}
		
		// An unknown id is only logged and nothing is opened.
		if (screen == null) {
			Log.e(TAG, "Unable to find screen with id:" + screenID);
		}
		else {
			// The fragment manager comes from the static main activity, not from the activity
			// passed in.
			FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
			
			if (screen.getType().equals("Web View")) {
				if (screen.getURL() != null && screen.getURL().length() > 0) {
					Uri uri = Uri.parse(screen.getURL());
			        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        a.startActivity(intent);
				}
			}
			else if (screen.getType().equals("Menu Screen")) {
				Log.e(TAG, "This is a menu screen.");
				MenuScreenFragment fragment = new MenuScreenFragment();
				Bundle args = new Bundle();
				
				args.putInt("screen_id", screenID);
				args.putString("title", title);
				fragment.setArguments(args);
				// The back stack entry is named by screen, e.g. id 7 gives "screen_7", so Back
				// returns to the previous screen.
				fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("screen_" + screenID).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();													
			}
			else if (screen.getType().equals("Info Screen")) {
				Log.e(TAG, "This is an info screen.");

				Bundle args = new Bundle();
				// Info screens reuse the generic list fragment, which the "type" argument tells
				// how to behave.
				args.putString("type", "infoscreen");
				args.putInt("screen_id", screenID);
				args.putString("title", title);
								
				ListSimpleFragment fragment = new ListSimpleFragment();
				fragment.setArguments(args);

				fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("screen_" + screenID).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();				
			}
		}		
	}
}
