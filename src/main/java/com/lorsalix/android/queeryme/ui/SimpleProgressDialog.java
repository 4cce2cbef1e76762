package com.lorsalix.android.queeryme.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with no text that the user can't dismiss; shown while a task talks to the server.
 */
public class SimpleProgressDialog extends ProgressDialog {

	public SimpleProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
		// The user can't dismiss it, so whoever shows it must also dismiss it.
		setCancelable(false);
	}
}
