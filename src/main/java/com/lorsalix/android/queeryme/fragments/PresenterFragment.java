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
import com.lorsalix.android.queeryme.fragments.adapters.ConferencePresenterSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

// the role of the presenter fragment is to be a container for a list pager (set of page contents that can be flipped
// through, aka, a carousel)
public class PresenterFragment extends MetaFragment implements ViewPager.OnPageChangeListener{
	
	/**
	 * Built once in onCreate from presenterList, so the pager always pages over the same set of
	 * IDs that the start lookup below searches.
	 */
	private ConferencePresenterSlideAdapter adapter;
	private ViewPager mPager;
	private int startID = 0;
	private int presenterList[];
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Returns 0 when "presenter_id" is absent; that ID then becomes the start target or the
         // single-entry list.
         startID = getArguments().getInt("presenter_id");
         
         // Check to see if it's a static list of presenters or filtered list
         if (getArguments().containsKey("presenter_list")) {
        	 presenterList = getArguments().getIntArray("presenter_list");
         } else {
        	 // Without a supplied list, the pager shows exactly one page: the requested presenter.
        	 presenterList = new int[1];
        	 presenterList[0] = startID;
         }
         
         // Setup the slider adapter with list of presenters
         adapter = new ConferencePresenterSlideAdapter(presenterList, getChildFragmentManager());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	    
    	// Load the paging view
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_paged, container, false);

        // Set up a pager to flip between the presenter pages
        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(this);

        // And finally, navigate to the one we are supposed to start with
        int start = 0;
        // Linear search for the start ID; if it is not in the list, start stays 0 and the first
        // presenter is shown. Duplicates resolve to the first match.
        for (int i = 0; i < presenterList.length; i++) {
        	if (presenterList[i] == startID) {
        		start = i;
        		break;
        	}
        }
        // The adapter is attached before this call, so the pager has pages to move to.
        mPager.setCurrentItem(start);
        // onResume shows this title; the pager reports no selection for a start at position 0.
        mMetaTitle = adapter.getScreenTitle(start);
        
        return v;
    }
    
    public void onResume() {
    	super.onResume();
    	MainActivity.TheMainActivity.sendViewItemAnalytics("Presenter Page", null);
    	
		// Show an initial hint explaining the swiping
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);
		// Existence of the key, not its value, marks the hint as seen, so it is shown once per
		// install.
		if (!prefs.contains("swipe_hint")) {
			Utils.showOKDialog(MainActivity.TheMainActivity, "Hint", "You can swipe left and right to flip through additional information in this view.", null);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("swipe_hint", 1);
			// Commit is synchronous, so the flag is written before the dialog can be dismissed or
			// the screen rotated.
			editor.commit();
		}
    }
    
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	
	// Change the titlebar to show which page has been selected
	@Override
	public void onPageSelected(int pos) {
		// Title tracks the selected page; the initial page's title is set in onCreateView.
		getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));
	}
}
