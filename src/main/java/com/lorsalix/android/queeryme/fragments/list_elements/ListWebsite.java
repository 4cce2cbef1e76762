package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;

import com.lorsalix.android.queeryme.ui.UIUtils;

/**
 * A link whose tap opens url in the browser; text is what it shows.
 */
public class ListWebsite extends ListLink {
	/**
	 * Handed unchanged to UIUtils.launchURL each time the item is opened.
	 */
	public String url;

	@Override
	protected boolean isLink() {
		return true;
	}

	@Override
	protected void open(Context context) {
		UIUtils.launchURL(context, url);
	}
}
