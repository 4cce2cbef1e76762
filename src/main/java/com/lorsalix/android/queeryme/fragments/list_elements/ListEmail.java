package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * An email address; a tap starts a message to it.
 */
public class ListEmail extends ListLink {
	public String email;

	@Override
	protected CharSequence getText() {
		return email;
	}

	@Override
	protected boolean isLink() {
		return true;
	}

	@Override
	protected void open(Context context) {
		// SENDTO with a mailto: URI lets only mail apps answer.
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
	}
}
