/*
 * Shows an EventGroup's events as one scrolling list with a date header before each new day, and
 * indexes the list by month for fast scrolling. refreshComplete picks all events or only upcoming
 * ones by showPastEvents, interleaves ListHeader rows with Event rows, and records where each
 * month's first event sits in sections and sectionStrings. getView draws both kinds of row. The
 * SectionIndexer methods read what the last refreshComplete built, so it must have run at least
 * once. Tapping an event opens a detail view that is given every listed event ID.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.data.events.EventGroup;
import com.lorsalix.android.queeryme.fragments.EventFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ListSection;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventListAdapter extends MetaAdapter implements SectionIndexer
{
	private final String TAG = "EventListAdapter";

	private EventGroup eventGroup;

	private Activity main;

	private List<ListSection> sections;
	private String[] sectionStrings;


	private boolean showTime = true;
	private boolean showLocation = true;
	private boolean showPastEvents = false;

	public EventListAdapter(Activity a, EventGroup eg)
	{
		super(a);

		eventGroup = eg;
		main = a;
	}


	@Override
	public String getOption1Text()
	{
		return DataVault.translateString("Show past events") + ":";
	}

	@Override
	public void itemSelected(int position)
	{
		// Header rows are left out of event_list, so its indexes count events only, not adapter
		// positions.
		Object o = getItem(position);
		if (o instanceof Event)
		{
			Event e = (Event) o;
			Bundle args = new Bundle();
			args.putString("type", "event");
			args.putInt("event_id", e.getId());
			args.putString("title", e.getTitle());
			List<Integer> ia = new ArrayList<>();
			for (int i = 0; i < getCount(); i++)
			{
				Object ob = getItem(i);
				if (ob instanceof Event)
				{
					ia.add(((Event) ob).getId());
				}
			}
			int[] iarr = new int[ia.size()];
			for (int i = 0; i < iarr.length; i++)
			{
				iarr[i] = ia.get(i);
			}
			args.putIntArray("event_list", iarr);

			args.putInt("event_id", e.getId());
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

		if (o instanceof Event)
		{
			Event e = (Event) o;

			// A fresh row is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_event, parent, false);
			TextView tv = convertView.findViewById(R.id.title);
			tv.setText(e.getTitle());

			tv = convertView.findViewById(R.id.time);
			if (isShowTime())
			{
				tv.setVisibility(View.VISIBLE);
				if (e.isAllDayEvent())
				{
					tv.setText(DataVault.translateString("All Day Event"));
				}
				else
				{
					DateTimeFormatter sdf = DateTimeFormat.forPattern("h:mm a");
					String s = sdf.print(e.getStartDate()) + " - " + sdf.print(e.getEndDate());
					tv = convertView.findViewById(R.id.time);
					tv.setText(s);

				}
			}
			else
			{
				tv.setVisibility(View.GONE);
			}

			tv = convertView.findViewById(R.id.description);
			tv.setText(e.getSynopsis());

			// The eyebrow view is null-checked, so layouts without it still work; it shows the
			// location only when showLocation is on and Utils.isValidString accepts the text.
			tv = convertView.findViewById(R.id.eyebrow);
			if (tv != null)
			{
				if (isShowLocation() && Utils.isValidString(e.getWhereAt()))
				{
					tv.setVisibility(View.VISIBLE);
					tv.setText(e.getWhereAt());
				}
				else
				{
					tv.setVisibility(View.GONE);
				}
			}


			ImageView imageField = convertView.findViewById(R.id.icon);
			String url = e.getPhotoURL();
			if (url != null)
			{
				// The logo is set first as a placeholder, then Glide loads the photo into the same
				// view; a null URL hides the image.
				imageField.setVisibility(View.VISIBLE);
				imageField.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
				Glide.with(main).load(url).into(imageField);
			}
			else
			{
				imageField.setVisibility(View.GONE);
			}
		}
		else if (o instanceof ListHeader)
		{
			ListHeader lh = (ListHeader) o;
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_header, parent, false);
			TextView tv = convertView.findViewById(R.id.category);
			if (tv != null)
			{
				tv.setText(lh.headerTitle);
			}
		}
		return convertView;
	}

	@Override
	public void onImageChosen(Uri u)
	{

	}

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

	public void refreshComplete()
	{
		clear();
		sections = new ArrayList<ListSection>();
		// lastDay and lastYear start at -1 so the first event always gets a header; i holds the
		// adapter position of the next row and counts both headers and events.
		int lastDay = -1;
		int lastYear = -1;
		String lastMonth = "";
		int i = 0;

		List<Event> l;

		if (showPastEvents)
		{
			l = eventGroup.getAllEvents();
		}
		else
		{
			l = eventGroup.getUpcomingEvents();
		}

		for (Event e : l)
		{
			// A new header starts whenever the day changes. This assumes the events are in
			// start order, otherwise the same day can get several headers.
			if (e.getStartDate().getDayOfYear() != lastDay || e.getStartDate().getYear() != lastYear)
			{
				ListHeader lh = new ListHeader();
				DateTimeFormatter sdf = DateTimeFormat.forPattern("EEE MMM d, yyyy");

				String thisDate = sdf.print(e.getStartDate());

				lh.headerTitle = thisDate;
				add(lh);
				i++;
				// Tracking the year as well keeps the same day of year in two different years
				// apart.
				lastDay = e.getStartDate().getDayOfYear();
				lastYear = e.getStartDate().getYear();
			}
			DateTimeFormatter sdf = DateTimeFormat.forPattern("MMM yyyy");
			String thisMonth = sdf.print(e.getStartDate());
			// A section is recorded at i after any header for that day has been added, so it
			// points at the month's first event row, not its header: two events on different days
			// of one month give header 0, event 1, header 2, event 3, and one section at 1.
			if (!thisMonth.equalsIgnoreCase(lastMonth))
			{
				sections.add(new ListSection(thisMonth, i));
				Log.d("sectionList", "Section " + thisMonth + " is at position " + i);
				lastMonth = thisMonth;
			}
			add(e);
			i++;

		}

		// sectionStrings follows sections in the same order, so entry n of getSections matches
		// getPositionForSection(n).
		sectionStrings = new String[sections.size()];
		int j = 0;
		for (ListSection ls : sections)
		{
			sectionStrings[j++] = ls.section;
		}

		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	public void refreshList()
	{
		refreshComplete();
	}

	public boolean isShowTime()
	{
		return showTime;
	}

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

	public boolean isShowPastEvents()
	{
		return showPastEvents;
	}

	/**
	 * Changes which events refreshComplete picks; the list keeps its current rows until
	 * refreshComplete or refreshList runs.
	 */
	public void setShowPastEvents(boolean showPastEvents)
	{
		this.showPastEvents = showPastEvents;
	}

	@Override
	public int getPositionForSection(int section)
	{
		// Throws if section is outside the list built by refreshComplete.
		ListSection ls = sections.get(section);
		return ls.index;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// Walks the sections in order and returns the index before the first one that starts past
		// the position, or the last index if none does: with sections at 0, 5 and 12, position 7
		// gives 1 and position 20 gives 2. With no sections it returns 0.
		int i = 0;
		int prevIndex = 0;
		// the last section starting at or before the position
		for (i = 0; i < sections.size(); i++)
		{
			if (getPositionForSection(i) > position && prevIndex <= position)
			{
				break;
			}
			prevIndex = i;
		}
		return prevIndex;


	}

	@Override
	public Object[] getSections()
	{
		// Null until refreshComplete first runs.
		return sectionStrings;
	}
}
