/*
 * Supplies one pager page per event id for a given day. Positive ids get a ListSimpleFragment
 * whose arguments carry the type, the id and an optional day. getScreenTitle reads the page title
 * from DataVault by the same id, so both methods index the same array.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.fragments.ListSimpleFragment;

import org.joda.time.DateTime;

public class EventSlideAdapter extends FragmentStatePagerAdapter implements PrideSlideAdapter{
	private int[] eventList;
	private DateTime day;
	
	public EventSlideAdapter(int[] list, FragmentManager fm, DateTime day) {
		super(fm);
		this.eventList=list;
		this.day=day;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// The position indexes the id array directly, and getCount reports that array's length, so
		// each slot becomes one page.
		int eid = eventList[position];
		// Ids of zero or below give an empty page and a null title.
		if(eid <= 0){
			fragment = new Fragment();
		}
		else{
		    Bundle args = new Bundle();
		    args.putString("type","event");
		    args.putInt("event_id",eid);
		    // The day is passed as epoch milliseconds from DateTime.getMillis; with a null day the
		    // key is left out of the arguments entirely.
		    if(day != null)
		    	args.putLong("day",day.getMillis());
		    fragment = new ListSimpleFragment();
		    fragment.setArguments(args);

		}
		return fragment;
	}

	@Override
	public int getCount() {
		return eventList.length;
	}
	
	@Override
	public String getScreenTitle(int position){
		int eid = eventList[position];
		String s;
		if(eid <= 0){
			s=null;
		}
		else{
			Event e = DataVault.getEvent(eid);
			s = e.getTitle();				
		}
		return s;
	}

}
