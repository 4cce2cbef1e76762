/*
 * Lets the user page through a fixed list of hotel ids with a ViewPager. onCreate builds the list
 * from the arguments, either the given array or a one-item array holding the start id, and gives
 * it to HotelSlideAdapter with the child fragment manager. onCreateView attaches the adapter and
 * moves to the start id's position. Each page selection sets the action bar title from the
 * adapter. onResume records analytics and shows a swipe hint once, tracked in shared preferences.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.fragments.adapters.HotelSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * Loads a HotelFragment. This works by passing a static list of id's to a ViewPager
 * and then having the adapter load each sequential hotel/cabin in that list. If this is
 * not done or some other method of keeping all data identical is not applied, the swipe functionality
 * will not work as users expect.
 */
public class HotelFragment extends MetaFragment implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private HotelSlideAdapter adapter;
    /**
     * Hotel to show first; getInt returns 0 when "hotel_id" is absent.
     */
    private int startID = 0;
    /**
     * Order of pages; its contents are not changed after onCreate.
     */
    private int[] hotelList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startID = getArguments().getInt("hotel_id");
        if (getArguments().containsKey("hotel_list")) {
            hotelList = getArguments().getIntArray("hotel_list");
        } else {
            // No list given: a one-item list, so the pager has a single page.
            hotelList = new int[1];
            hotelList[0] = startID;
        }
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        adapter = new HotelSlideAdapter(hotelList, getChildFragmentManager());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_paged, container, false);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(this);

        // Linear search for the start id; the first match wins, and an id not in the list leaves
        // position 0. For example, list {7, 12, 30} with startID 12 gives position 1.
        int startPos = 0;
        for (int i = 0; i < hotelList.length; i++) {
            if (hotelList[i] == startID) {
                startPos = i;
                break;
            }
        }

        mPager.setCurrentItem(startPos);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.TheMainActivity.sendViewItemAnalytics("Hotel Page", null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);
        // Only whether the key exists is checked. Once it is written, the hint never appears
        // again.
        if (!prefs.contains("swipe_hint")) {
            Utils.showOKDialog(MainActivity.TheMainActivity, "Hint", "You can swipe left and right to flip through additional information in this view.", null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("swipe_hint", 1);
            editor.commit();
        }
    }

    // implement OnPageChangeListener
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int pos, float offset, int offsetpx) {
    }

    /**
     * Keeps the action bar title in step with the page now shown.
     */
    @Override
    public void onPageSelected(int pos) {
        ActionBar bar = getActivity().getActionBar();
        bar.setTitle(adapter.getScreenTitle(pos));
    }
}
