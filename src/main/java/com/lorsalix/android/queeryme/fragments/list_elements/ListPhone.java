package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A phone number; a tap opens the dialer with it.
 */
public class ListPhone extends ListLink {
	public String phone;

	@Override
	protected CharSequence getText() {
		return phone;
	}

	@Override
	protected boolean isLink() {
		return true;
	}

	@Override
	protected void open(Context context) {
		// ACTION_DIAL only fills in the dialer and places no call, so it needs no call permission.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
