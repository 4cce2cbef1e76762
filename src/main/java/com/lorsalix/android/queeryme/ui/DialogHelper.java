package com.lorsalix.android.queeryme.ui;

import android.app.Activity;

import com.lorsalix.android.queeryme.Utils;

/**
 * Dialogs shown by the server tasks.
 */
public class DialogHelper {

	/**
	 * Takes its arguments in the opposite order from Utils.showErrorDialog.
	 */
	public static void showErrorDialog(String message, Activity activity) {
		Utils.showErrorDialog(activity, message);
	}
}
