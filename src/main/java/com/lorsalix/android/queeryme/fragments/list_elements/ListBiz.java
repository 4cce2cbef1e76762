/*
 * A link row naming a business. isLink always returns true, so the row always responds to taps,
 * with or without a handler. A tap opens a BizFragment for bizID in the main content frame, with
 * the name as its title.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.BizFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * The business where an event takes place, by name; a tap opens that business's page (bizID).
 */
public class ListBiz extends ListLink {
	public String name;
	public int bizID;

	@Override
	protected CharSequence getText() {
		return name;
	}

	@Override
	protected boolean isLink() {
		return true;
	}

	@Override
	protected void open(Context context) {
		BizFragment fragment = new BizFragment();
		Bundle args = new Bundle();
		args.putInt("biz_id", bizID);
		args.putString("title", name);
		fragment.setArguments(args);
		FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
		// The back-stack entry is named after the business, so for bizID 42 it is "biz_42" and can
		// be found or popped by that name.
		fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("biz_" + bizID).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
}
