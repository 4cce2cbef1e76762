/*
 * Lists the events an EventGroup holds for one day and opens a swipeable detail view when one is
 * tapped. setDay stores the day and rebuilds the rows, so it must be called before update,
 * refreshComplete or a tap, because all of them read day. loadItems and refreshItems ask the group
 * to refresh, and they rebuild the rows at once only when the group returns false.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.data.events.EventGroup;
import com.lorsalix.android.queeryme.fragments.EventFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListCalendarEvent;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@SuppressWarnings({"WeakerAccess", "unused"})
public class EventDailyListAdapter extends MetaAdapter
{
	private final String TAG = "EventDailyListAdapter";

	private EventGroup eventGroup;

	private DateTime day;

	private Activity main;

	private boolean showTime = true;
	private boolean showLocation = true;

	public EventDailyListAdapter(Activity a, EventGroup eg)
	{
		super(a);

		eventGroup = eg;
		main = a;
	}

	@Override
	public void itemSelected(int position)
	{
		// The tapped event's ID is sent along with the IDs of every event row in display order: if
		// rows with IDs 12, 40 and 7 are shown and the second is tapped, event_id is 40 and
		// event_list is [12, 40, 7]. The day is sent as epoch milliseconds.
		Object o = getItem(position);
		if (o instanceof ListCalendarEvent)
		{
			ListCalendarEvent e = (ListCalendarEvent) o;
			Bundle args = new Bundle();
			args.putString("type", "event");
			args.putInt("event_id", e.eventID);
			List<Integer> ia = new ArrayList<>();
			for (int i = 0; i < getCount(); i++)
			{
				Object ob = getItem(i);
				if (ob instanceof ListCalendarEvent)
				{
					ia.add(((ListCalendarEvent) ob).eventID);
				}
			}
			int[] iarr = new int[ia.size()];
			for (int i = 0; i < iarr.length; i++)
			{
				iarr[i] = ia.get(i);
			}
			args.putIntArray("event_list", iarr);
			args.putLong("day", day.getMillis());
			args.putString("hint", "swipe left and right to view more events");

			EventFragment fragment = new EventFragment();
			fragment.setArguments(args);
			FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object o = getItem(position);

		if (o instanceof ListElement)
		{
			ListElement le = (ListElement) o;
			convertView = le.create(this, parent);
		}

		return convertView;
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier f)
	{
		if (!eventGroup.forceRefresh(getContext(), f))
		{
			refreshComplete();
		}
	}

	@Override
	public boolean loadItems(final DataVault.DataSetNotifier f)
	{
		// True means the group took on the refresh and the rows stay as they are; false means the
		// rows are rebuilt now from what the group already has.
		if (!eventGroup.refresh(getContext(), f))
		{
			refreshComplete();
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public void onImageChosen(Uri u)
	{

	}

	public void refreshComplete()
	{
		update();
		notifyDataSetChanged();
	}


	public void setDay(DateTime d)
	{
		day = d;
		update();
	}

	public void update()
	{
		// Clearing first means each call replaces the rows with those for the current day.
		clear();
		List<Event> l = eventGroup.getDayEvents(day);

		for (Event e : l)
		{
			ListCalendarEvent lc = new ListCalendarEvent();
			lc.title = e.getTitle();
			lc.eventID = e.getId();
			// The subtitle is blank when times are hidden, the translated all-day label for
			// all-day events, or start and end in 12-hour form such as "9:00 AM - 10:30 AM".
			if (!showTime)
			{
				lc.desc = "";
			}
			else if (e.isAllDayEvent())
			{
				lc.desc = DataVault.translateString("All Day Event");
			}
			else
			{
				DateTimeFormatter sdf = DateTimeFormat.forPattern("h:mm a");
				String s = sdf.print(e.getStartDate()) + " - " + sdf.print(e.getEndDate());
				lc.desc = s;
			}
			add(lc);

		}

		notifyDataSetChanged();
	}

	public boolean isShowTime()
	{
		return showTime;
	}

	// Takes effect only on the next update; existing rows keep their text.
	public void setShowTime(boolean showTime)
	{
		this.showTime = showTime;
	}

	public boolean isShowLocation()
	{
		return showLocation;
	}

	public void setShowLocation(boolean showLocation)
	{
		this.showLocation = showLocation;
	}

}
