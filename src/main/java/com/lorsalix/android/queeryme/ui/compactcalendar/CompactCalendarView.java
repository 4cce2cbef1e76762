package com.lorsalix.android.queeryme.ui.compactcalendar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Date;

/**
 * The month calendar of the library, which also remembers the selected day: today at first, then
 * the day tapped, the first day of a month scrolled to, or the date set.
 */
public class CompactCalendarView extends com.github.sundeepk.compactcalendarview.CompactCalendarView {
	/**
	 * Holds the moment of construction, so before any tap it is today at the current time, not at
	 * midnight.
	 */
	private Date currentDay = new Date();

	public CompactCalendarView(Context context) {
		super(context);
	}

	public CompactCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompactCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setListener(final CompactCalendarViewListener listener) {
		// The day is recorded before it is passed on, and it is recorded even when the given
		// listener is null.
		super.setListener(new CompactCalendarViewListener() {
			@Override
			public void onDayClick(Date dateClicked) {
				currentDay = dateClicked;
				if (listener != null) {
					listener.onDayClick(dateClicked);
				}
			}

			@Override
			public void onMonthScroll(Date firstDayOfNewMonth) {
				// the library selects the first day of the new month
				currentDay = firstDayOfNewMonth;
				if (listener != null) {
					listener.onMonthScroll(firstDayOfNewMonth);
				}
			}
		});
	}

	@Override
	public void setCurrentDate(Date date) {
		super.setCurrentDate(date);
		// Setting the date in code goes through no listener, so it has to be recorded here too.
		currentDay = date;
	}

	public Date getCurrentDay() {
		return currentDay;
	}

	public void setShouldShowMondayAsFirstDay(boolean mondayFirst) {
		// The library takes the Calendar day constants for the first day of the week.
		setFirstDayOfWeek(mondayFirst ? Calendar.MONDAY : Calendar.SUNDAY);
	}
}
