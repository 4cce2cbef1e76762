/*
 * Shows a month calendar with markers on days that have events, and below it a list of the
 * selected day's events. onCreate picks the EventGroup subtype and configures the
 * EventDailyListAdapter from the "type" argument and the menuvar strings. onCreateView wires the
 * calendar, the header text views and the list, then draws the starting state. Day clicks and
 * month scrolls go through updateDay, which points the adapter at that day and records it in
 * startDay. Pull-to-refresh asks the adapter to reload with this fragment as the notifier, and
 * dataSetChanged stops the spinner and redraws the calendar markers.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.AppEventGroup;
import com.lorsalix.android.queeryme.data.events.ConferenceEventGroup;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.data.events.EventGroup;
import com.lorsalix.android.queeryme.data.events.HubEventGroup;
import com.lorsalix.android.queeryme.data.events.ScreeningEventGroup;
import com.lorsalix.android.queeryme.data.events.StandardEventGroup;
import com.lorsalix.android.queeryme.fragments.adapters.EventDailyListAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.compactcalendar.CalEvent;
import com.lorsalix.android.queeryme.ui.compactcalendar.CompactCalendarView;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class EventCalendarFragment extends MetaFragment implements CompactCalendarView.CompactCalendarViewListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {
    private final static String TAG = "EventCalendarFragment";
    /**
     * Milliseconds of the last selected day; 0 means none, and the calendar then keeps its default
     * date. Restored from "saved_day" and written by updateDay.
     */
    private long startDay = 0;

    // The main adapter that backs the listView
    private EventDailyListAdapter adapter;
    /**
     * Chosen once in onCreate; it supplies both the list contents and the calendar markers.
     */
    private EventGroup eventGroup;

    protected SwipeRefreshLayout swiper;
    private CompactCalendarView calendar;
    private TextView monthView;
    private TextView dateView;
    private TextView dayView;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            startDay = savedInstanceState.getLong("saved_day");
        }

        // The retained instance keeps the adapter, the event group and startDay across
        // configuration changes, and only the views are recreated.
        setRetainInstance(true);

        String listType = getArguments().getString("type");
        String menuVar1 = getArguments().getString("menuvar1");
        String menuVar2 = getArguments().getString("menuvar2");
        String menuVar3 = getArguments().getString("menuvar3");
        String menuVar4 = getArguments().getString("menuvar4");
        String menuVar5 = getArguments().getString("menuvar5");
        int catID;

        // A missing type falls into the plain "events" branch.
        if (listType == null) {
            listType = "events";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();

        // A type matching none of the branches leaves eventGroup and adapter unset.
        if (listType.equals("hubevents") == true) {
            int hubID = getArguments().getInt("hub_id");
            eventGroup = new HubEventGroup(hubID);

            adapter = new EventDailyListAdapter(this.getActivity(), eventGroup);
            // Location or time is hidden only when its flag is exactly "0"; any other value, or
            // none, keeps the adapter's default.
            if (menuVar3 != null) {
                if (menuVar3.equals("0")) {
                    adapter.setShowLocation(false);
                }
            }

            if (menuVar4 != null) {
                if (menuVar4.equals("0")) {
                    adapter.setShowTime(false);
                }
            }

            // Records in shared preferences that the calendar view was used. The key depends on
            // the type: events_calendar_view for hub, app and plain events, conf_calendar_view for
            // conference schedules, movie_sreening_view for screenings.
            editor.putBoolean("events_calendar_view", true);
            editor.apply();
        }
        else if (listType.equals("appevents") == true) {
            int appID = getArguments().getInt("app_id");
            eventGroup = new AppEventGroup(appID);

            adapter = new EventDailyListAdapter(this.getActivity(), eventGroup);
            // App events always hide location and show time, whatever the menu variables say.
            adapter.setShowLocation(false);
            adapter.setShowTime(true);

            editor.putBoolean("events_calendar_view", true);
            editor.apply();
        }
        else if (listType.equals("events") == true) {
            // menuvar1 is the category id when it parses as an integer, so "12" gives 12, and
            // "abc" or a missing value gives 0.
            catID = 0;
            if (menuVar1 != null) {
                try {
                    catID = Integer.parseInt(menuVar1);
                } catch (Exception e) {
                    // Do nothing, it is not an integer
                }
            }
            eventGroup = new StandardEventGroup(catID);

            adapter = new EventDailyListAdapter(this.getActivity(), eventGroup);
            if (menuVar3 != null) {
                if (menuVar3.equals("0")) {
                    adapter.setShowLocation(false);
                }
            }

            if (menuVar4 != null) {
                if (menuVar4.equals("0")) {
                    adapter.setShowTime(false);
                }
            }

            editor.putBoolean("events_calendar_view", true);
            editor.apply();
        }
        else if (listType.equals("conference_schedule") == true) {
            // Bundle.getInt returns 0 when "track" is absent.
            int trackID = getArguments().getInt("track");

            catID = 0;
            if (menuVar1 != null) {
                try {
                    catID = Integer.parseInt(menuVar1);
                } catch (Exception e) {
                    // Do nothing, it is not an integer
                }
            }

            eventGroup = new ConferenceEventGroup(catID, trackID);

            adapter = new EventDailyListAdapter(this.getActivity(), eventGroup);
            // Conference schedules and screenings take the location flag from menuvar5 and the
            // time flag from menuvar2, unlike the other types, which use menuvar3 and menuvar4.
            if (menuVar5 != null) {
                if (menuVar5.equals("0")) {
                    adapter.setShowLocation(false);
                }
            }

            if (menuVar2 != null) {
                if (menuVar2.equals("0")) {
                    adapter.setShowTime(false);
                }
            }

            editor.putBoolean("conf_calendar_view", true);
            editor.apply();
        }
        else if (listType.equals("screenings") == true) {
            catID = 0;
            if (menuVar1 != null) {
                try {
                    catID = Integer.parseInt(menuVar1);
                } catch (Exception e) {
                    // Do nothing, it is not an integer
                }
            }

            eventGroup = new ScreeningEventGroup(catID);

            adapter = new EventDailyListAdapter(this.getActivity(), eventGroup);
            if (menuVar5 != null) {
                if (menuVar5.equals("0")) {
                    adapter.setShowLocation(false);
                }
            }

            if (menuVar2 != null) {
                if (menuVar2.equals("0")) {
                    adapter.setShowTime(false);
                }
            }

            editor.putBoolean("movie_sreening_view", true);
            editor.apply();
        }

        // Needed so onCreateOptionsMenu is called and the list-view toggle appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_event_calendar, parent, false);

        swiper = (SwipeRefreshLayout) v.findViewById(R.id.list_swipe);
        swiper.setOnRefreshListener(this);

        calendar = (CompactCalendarView) v.findViewById(R.id.calendar);
        calendar.setListener(this);
        // The week starts on Sunday.
        calendar.setShouldShowMondayAsFirstDay(false);

        // Restores the day saved before the fragment was recreated or its view rebuilt.
        if (startDay != 0) {
            calendar.setCurrentDate(new Date(startDay));
        }

        monthView = (TextView)v.findViewById(R.id.monthView);
        dateView = (TextView)v.findViewById(R.id.dateView);
        dayView = (TextView)v.findViewById(R.id.dayView);

        listView = (ListView)v.findViewById(R.id.the_list);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        // Headers and list are filled for the current day before the markers are added from the
        // event group.
        updateMonth(calendar.getFirstDayOfCurrentMonth());
        updateDay(calendar.getCurrentDay());
        updateEvents();

        return v;
    }

    public void onRefresh() {
        Log.e(TAG, "Refreshing the event list!");
        // This fragment is passed as the DataSetNotifier, so the reload ends in dataSetChanged,
        // which turns the spinner off again. Both spinner changes are posted to the view's message
        // queue.
        adapter.refreshItems(this);
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });
    }

    /**
     * Called when the adapter's reload finishes; the type string is only logged.
     */
    public void dataSetChanged(String type) {
        Log.e(TAG, "Data set has been changed:" + type);

        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });

        // Marks the refresh finished in the adapter, then rebuilds the calendar markers from the
        // reloaded group.
        adapter.refreshComplete();
        updateEvents();
    }

    public void onDayClick(Date dateClicked) {
        calendar.getEvents(dateClicked);
        updateDay(dateClicked);
    }

    @Override
    public void onMonthScroll(Date firstDayOfNewMonth) {
        // Scrolling to a new month selects its first day, so the list follows the visible month.
        updateMonth(firstDayOfNewMonth);
        updateDay(firstDayOfNewMonth);
    }

    private void updateMonth(Date d) {
        if (monthView != null) {
            DateTime dt = new DateTime(d.getTime());
            // Month name in the default locale followed by the year.
            monthView.setText(dt.monthOfYear().getAsText() + " " + dt.getYear());
        }
    }

    private void updateDay(Date d) {
        DateTime dt = new DateTime(d.getTime());
        if (dateView != null) {
            dateView.setText(dt.monthOfYear().getAsText() + " " + dt.dayOfMonth().getAsText());
            if (dayView != null) {
                dayView.setText(dt.dayOfWeek().getAsText());
            }
        }

        // Points the adapter at the new day and redraws the list for it.
        adapter.setDay(dt);
        adapter.update();

        // Kept in the retained instance, so a rebuilt view reopens on this day.
        startDay = d.getTime();
    }

    private void updateEvents() {
        List<Event> events = eventGroup.getAllEvents();
        if (events != null) {
            // Existing markers are cleared first so repeated refreshes do not pile up duplicates.
            calendar.removeAllEvents();
            calendar.setCurrentDayIndicatorStyle(CompactCalendarView.NO_FILL_LARGE_INDICATOR);

            for (Event e : events) {
                DateTime dt = e.getStartDate();
                // Each event start is cut to midnight, and one marker is added per day up to the
                // end date. An event running from 14:00 on the 1st to 10:00 on the 3rd marks the
                // 1st, 2nd and 3rd, since midnight of the 3rd is still not later than the end; the
                // loop stops at the 4th.
                dt = dt.withTime(0, 0, 0, 0);
                CalEvent calEvent = new CalEvent(Color.BLUE, dt.getMillis());

                calendar.addEvent(calEvent, false);

                // Need to now add all the possible days of the multi-day event
                dt = dt.plusDays(1);

                while (dt.getMillis() <= e.getEndDate().getMillis()) {
                    CalEvent calEvent2 = new CalEvent(Color.BLUE, dt.getMillis());
                    calendar.addEvent(calEvent2, false);

                    dt = dt.plusDays(1);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_calendar_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.action_list) {
            EventListFragment fragment = new EventListFragment();
            // The same arguments are passed on, so the list view shows the same group with the
            // same display flags.
            fragment.setArguments(getArguments());

            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            // Added to the back stack so Back returns to this calendar.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

            handled = true;
        }

        else handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position is passed to the adapter, which decides what a selection does.
        adapter.itemSelected(i);
    }

    // Keeps the selected day so it can be restored when the fragment is recreated
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "Saving the instance state.");
        super.onSaveInstanceState(outState);
        // Read from the calendar, not from startDay, and restored in onCreate.
        outState.putLong("saved_day", calendar.getCurrentDay().getTime());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, ">>> onStart <<<");
        // Reports the screen name "Event Calendar" to the activity's analytics call.
        MainActivity.TheMainActivity.sendViewItemAnalytics("Event Calendar", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, ">>> onStop <<<");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, ">>> onDestroy <<<");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, ">>> onResume <<<");
        MainActivity.TheMainActivity.sendViewItemAnalytics("Event Calendar", null);
    }
}
