package com.lorsalix.android.queeryme.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Small helpers shared by screens.
 */
public class UIUtils {
	private static final String TAG = "UIUtils";

	/**
	 * Opens the link in the browser (or whatever app handles it, e.g. a video player).
	 */
	public static void launchURL(Context context, String url) {
		try {
			// Started without FLAG_ACTIVITY_NEW_TASK, so the context must be an Activity.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// With no app to handle the link, the failure is only logged and the user sees
			// nothing.
			Log.e(TAG, "No app to open " + url, e);
		}
	}
}
