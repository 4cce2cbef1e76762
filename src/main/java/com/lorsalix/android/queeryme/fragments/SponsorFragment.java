/*
 * Lets the user swipe through sponsor pages in a ViewPager, opening at the requested sponsor. The
 * arguments give a start sponsor id and, optionally, the full list of ids; without a list only
 * that one sponsor is paged. The adapter is built once in onCreate on the child fragment manager,
 * and each page selection sets the action bar title from it.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.fragments.adapters.SponsorSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class SponsorFragment extends MetaFragment implements ViewPager.OnPageChangeListener {
	private ViewPager mPager;
	private SponsorSlideAdapter adapter;

	private int startID = 0;
	private int[] sponsorList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Arguments must be present; a missing sponsor_id key reads as 0.
		startID = getArguments().getInt("sponsor_id");
		
		if (getArguments().containsKey("sponsor_list")) {
			sponsorList = getArguments().getIntArray("sponsor_list");
		}
		else {
			// Stand alone screen
			sponsorList = new int[1];
			sponsorList[0] = startID;
		}
		
		adapter = new SponsorSlideAdapter(sponsorList, getChildFragmentManager());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_paged, container, false);

		mPager = (ViewPager) v.findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(this);
		
		int start = 0;
		
		// Opens at the first position holding the start id, or at the first page if it is absent.
		// Example: the list {4,9,12} with a start id of 9 opens position 1.
		for (int i = 0; i < sponsorList.length; i++) {
			if (sponsorList[i] == startID) {
				start = i;
				break;
			}
		}
		
		mPager.setCurrentItem(start);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume logs a sponsor page view.
		MainActivity.TheMainActivity.sendViewItemAnalytics("Sponsor Page", null);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);
		
		// Only the key's presence is checked; the stored value 1 is never read here.
		if (!prefs.contains("swipe_hint")) {
			// Show the swipe hint only once.
			Utils.showOKDialog(MainActivity.TheMainActivity, "Hint", "You can swipe left and right to flip through additional information in this view.", null);
			
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putInt("swipe_hint", 1);
			// commit writes the preference before returning, so the hint won't show again even if
			// the app stops right after.
			editor.commit();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
	}

	@Override
	public void onPageSelected(int pos) {
		// Uses the framework action bar of the host activity to show the selected sponsor's title.
		getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));
	}	
}
