/*
 * Shows an event's start and end on one line and, on a tap, hands the times and the event's title
 * and description to the calendar app's insert screen. addToCalendar is static and package-visible
 * so other rows, such as ListAllDay, can reuse it with allDay set. start and end must both be set
 * before create runs.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * When an event starts and ends; a tap offers to put the event (title, desc) in the user's
 * calendar.
 */
public class ListBeginEnd extends ListElement {
	private static final String TAG = "ListBeginEnd";

	public DateTime start;
	public DateTime end;
	public String title;
	public String desc;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		LinearLayout row = newRow(adapter.getContext());
		DateTimeFormatter day = DateTimeFormat.forPattern("EEEE, MMMM d");
		DateTimeFormatter time = DateTimeFormat.forPattern("h:mm a");
		// Example: "Saturday, June 28, 7:00 PM - 9:30 PM"; an end on another day gets its date too.
		String s = day.print(start) + ", " + time.print(start) + " - ";
		// Dates are compared in each DateTime's own zone, so an event ending after midnight prints
		// the end's date too: "Saturday, June 28, 10:00 PM - Sunday, June 29, 1:00 AM".
		if (end.toLocalDate().equals(start.toLocalDate())) {
			s += time.print(end);
		} else {
			s += day.print(end) + ", " + time.print(end);
		}
		addText(row, s, 15, false);
		// The fields are read when the tap happens, not when the row is built.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCalendar(v.getContext(), title, desc, start.getMillis(), end.getMillis(), false);
			}
		});
		return row;
	}

	/**
	 * Builds an ACTION_INSERT intent on the calendar events URI carrying title, description, begin
	 * and end in epoch milliseconds and the all-day flag; the user confirms the event in the
	 * calendar app.
	 */
	static void addToCalendar(Context context, String title, String desc, long begin, long end, boolean allDay) {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, desc)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
				.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
		// When no app can take the intent, the tap only logs and nothing is shown.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No calendar app", e);
		}
	}
}
