/*
 * Pages through businesses the same way the article pager pages through stories, starting at the
 * business given in the arguments. onCreateView also registers a receiver for the
 * "com.lorsalix.citychanged" broadcast that only sets a flag. onResume then either pops this
 * fragment off the back stack when the flag is set, or sends analytics and shows the one-time
 * swipe hint. The receiver is unregistered in onDestroy.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.fragments.adapters.BizSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class BizFragment extends MetaFragment 
   implements ViewPager.OnPageChangeListener {

	private static final String TAG = "BizFragment";
	private ViewPager mPager;
	private BizSlideAdapter adapter;
	private int[] bizList;
	private int startID = 0;
	private boolean cityChanged = false;
	private BroadcastReceiver br;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startID = getArguments().getInt("biz_id");
		if (getArguments().containsKey("biz_list")) {
			bizList = getArguments().getIntArray("biz_list");
		} else {
			// Without a "biz_list" array the pager holds only the start business.
			bizList = new int[1];
			bizList[0] = startID;
		}
		
		adapter = new BizSlideAdapter(bizList, getChildFragmentManager());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment_paged,
                container, false);

		mPager = (ViewPager)v.findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(this);
		// Falls back to page 0 when startID is not in the list. For example, list {3, 8} with
		// startID 8 gives page 1.
		int start = 0;
		for (int i=0; i < bizList.length; i++) {
			if (bizList[i] == startID) {
				start = i;
				break;
			}
		}
			
		mPager.setCurrentItem(start);
		
		// Remember a city change so the page is closed on resume
		if (br != null) {
			getContext().unregisterReceiver(br);
		}
		br = new BroadcastReceiver() {
			@Override
            public void onReceive(Context context, Intent intent) {
				// Only a flag is set here, and onResume acts on it.
				cityChanged = true;
			}
		};
		// Registered in onCreateView in place of the previous view's receiver, and unregistered in
		// onDestroy.
		getContext().registerReceiver(br, new IntentFilter("com.lorsalix.citychanged"));
		
		return v;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (cityChanged) {
			// Popping the back stack returns to the previous screen, and the analytics and hint
			// are skipped for this resume.
			FragmentManager fm = getFragmentManager();
			fm.popBackStack();
		} else {
			MainActivity.TheMainActivity.sendViewItemAnalytics("Business Page", null);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);
			// The "swipe_hint" key is shared with the article pager, so a hint shown in either
			// screen suppresses it in both.
			if (!prefs.contains("swipe_hint")){
				Utils.showOKDialog(MainActivity.TheMainActivity,"Hint",
						"You can swipe left and right to flip through additional information in this view.",null);
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("swipe_hint", 1);
		        editor.commit();
			}
		}
	}

	@Override
	public void onPageSelected(int pos) {
		getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(br);
	}
}
