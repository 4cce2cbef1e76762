package com.lorsalix.android.queeryme.ui.compactcalendar;

import com.github.sundeepk.compactcalendarview.domain.Event;

/**
 * A dot in the given colour under the day that holds the given time.
 */
public class CalEvent extends Event {

	/**
	 * The time is in milliseconds since the epoch, as Date and Calendar use.
	 */
	public CalEvent(int color, long timeInMillis) {
		super(color, timeInMillis);
	}
}
