/*
 * Pages through an array of business ids. Each positive id becomes a ListSimpleFragment with type
 * "biz" and that id; any other id gets a blank Fragment. The page title is the business name from
 * DataVault, or "Businesses" when DataVault has no entry.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.ListSimpleFragment;

public class BizSlideAdapter extends FragmentStatePagerAdapter implements PrideSlideAdapter {

	private int[] bizList;

	public BizSlideAdapter(int[] list, FragmentManager fm) {
		super(fm);
		bizList = list;
	}

	@Override
	public Fragment getItem(int position) {
		// Starts as a plain Fragment, so even an id of zero or below still yields a page.
		Fragment slideFragment = new Fragment();
		int eid = bizList[position];
		// Ids of zero or below give an empty page and a null title.
		if (eid > 0) {
			slideFragment = new ListSimpleFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", "biz");
			bundle.putInt ("biz_id", eid);
			slideFragment.setArguments(bundle);
		}
		return slideFragment;
	}

	@Override
	public String getScreenTitle(int position) {
		String tabTitle = null;
		int bid = bizList[position];
		if (bid > 0) {
			Business b = DataVault.getBusiness(bid);
			// A positive id that DataVault does not know falls back to the generic title rather
			// than failing.
			tabTitle = b != null ? b.getName() : "Businesses";
		}
		return tabTitle;
	}

	// returns the number of elements in the list
	@Override
	public int getCount() {
		// Counts every array entry, including ids of zero or below, which become blank pages.
		return bizList.length;
	}
}
