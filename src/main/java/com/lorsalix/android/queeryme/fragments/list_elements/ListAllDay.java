package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.lorsalix.android.queeryme.data.DataVault;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.DateTime;

/**
 * The day of an all-day event; a tap offers to put the event (title, desc) in the user's calendar
 * for that day.
 */
public class ListAllDay extends ListElement {
	public DateTime day;
	public String title;
	public String desc;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		LinearLayout row = newRow(adapter.getContext());
		// Example: "Saturday, June 28 - All Day Event"
		addText(row, DateTimeFormat.forPattern("EEEE, MMMM d").print(day) + " - " + DataVault.translateString("All Day Event"), 15, false);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry runs from midnight to the next midnight in day's zone. plusDays(1)
				// keeps it to one calendar day even across a daylight-saving change, when that day
				// is 23 or 25 hours long.
				DateTime begin = day.withTimeAtStartOfDay();
				ListBeginEnd.addToCalendar(v.getContext(), title, desc, begin.getMillis(), begin.plusDays(1).getMillis(), true);
			}
		});
		return row;
	}
}
