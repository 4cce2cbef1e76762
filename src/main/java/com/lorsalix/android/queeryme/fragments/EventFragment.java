/*
 * Shows one or more events in a swipeable pager, opening at the event given by "event_id". The ids
 * come from "event_list" or, when that is absent, from a one-element list holding only the start
 * id. The optional "day" timestamp is passed through to EventSlideAdapter. Each page change sets
 * the action bar title from the adapter, and on resume a swipe hint is shown once and then
 * remembered in shared preferences.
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
import com.lorsalix.android.queeryme.fragments.adapters.EventSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

import org.joda.time.DateTime;

public class EventFragment extends MetaFragment implements ViewPager.OnPageChangeListener {
    /**
     * Bundle.getInt gives 0 when "event_id" is absent.
     */
    private int startID = 0;

    private EventSlideAdapter adapter;
    /**
     * Stays null when no "day" argument is given.
     */
    private DateTime day;
    private int[] eventList;

    private ViewPager mPager;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startID = getArguments().getInt("event_id");

        if (getArguments().containsKey("day")) {
            day = new DateTime(getArguments().getLong("day"));
        }

        if (getArguments().containsKey("event_list")) {
            eventList = getArguments().getIntArray("event_list");
        } else {
            eventList = new int[1];
            eventList[0] = startID;
        }

        // The child fragment manager makes the pages nested fragments of this one.
        adapter = new EventSlideAdapter(eventList, getChildFragmentManager(), day);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_paged, container, false);

        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(adapter);

        mPager.setOnPageChangeListener(this);

        // A linear search finds the start id's page and falls back to page 0 when the id is
        // absent; for the list {5, 9, 12} and start id 9 the pager opens at page 1.
        int start = 0;
        for(int i=0; i < eventList.length; i++) {
            if (eventList[i] == startID) {
                start = i;
                break;
            }
        }

        mPager.setCurrentItem(start);

        return v;
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int pos) {
        // The action bar title follows the page the user lands on.
        getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));
    }

    public void onResume() {
        super.onResume();

        MainActivity.TheMainActivity.sendViewItemAnalytics("Event Page", null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);
        // Only the key's presence counts; the stored value 1 is never read. commit writes
        // synchronously before the method returns.
        if (prefs.contains("swipe_hint") == false) {
            Utils.showOKDialog(MainActivity.TheMainActivity, "Hint", "You can swipe left and right to flip through additional information in this view.", null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("swipe_hint", 1);
            editor.commit();
        }
    }
}
