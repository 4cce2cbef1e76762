package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;

/**
 * An event of the day chosen in the calendar, in the event list's layout: its title and times
 * (desc). The list's item click opens event eventID.
 */
public class ListCalendarEvent extends ListElement {
	public String title;
	public String desc;
	public int eventID;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		// No click listener is set here; the list's item click opens eventID. Inflating against
		// parent without attaching gives the layout the list's layout params.
		View v = LayoutInflater.from(adapter.getContext()).inflate(R.layout.list_item_event, parent, false);
		((TextView) v.findViewById(R.id.title)).setText(title);
		((TextView) v.findViewById(R.id.time)).setText(desc);
		return v;
	}
}
