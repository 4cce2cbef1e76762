package com.lorsalix.android.queeryme.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Sponsor;
import com.lorsalix.android.queeryme.fragments.ListSimpleFragment;

/**
 * Pager over a fixed array of sponsor ids; the page count is the array length.
 */
public class SponsorSlideAdapter extends FragmentStatePagerAdapter implements PrideSlideAdapter{
	private int[] sponsorList;

	public SponsorSlideAdapter(int[] list, FragmentManager fm) {
		super(fm);
		// The array is stored as given. Changing it later changes the pages without the count
		// being refreshed.
		this.sponsorList=list;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		int eid = sponsorList[position];
		// Ids of zero or below give an empty page and a null title.
		if(eid <= 0){
			fragment = new Fragment();
		}
		else{
		    Bundle args = new Bundle();
		    // ListSimpleFragment gets the type "sponsor" and the id, but no title.
		    args.putString("type","sponsor");
		    args.putInt("sponsor_id",eid);
		    fragment = new ListSimpleFragment();
		    fragment.setArguments(args);

		}
		return fragment;
	}

	@Override
	public int getCount() {
		return sponsorList.length;
	}
	
	@Override
	public String getScreenTitle(int position){
		int hid = sponsorList[position];
		String s;
		if(hid <= 0){
			s=null;
		}
		else{
			// Only positive ids reach the lookup, and the name is read straight from the result.
			Sponsor h = DataVault.getSponsor(hid);
			// A null result from getSponsor would throw here.
			s = h.getName();				
		}
		return s;
	}

}
