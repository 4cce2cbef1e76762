package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

/**
 * A set of events the event list and calendar show: refreshed from its feed and queried by day.
 */
public interface EventGroup {
    /**
     * Both refresh methods report to the given DataSetNotifier and return a boolean.
     */
    public boolean refresh(Context c, DataVault.DataSetNotifier fragment);

    public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment);

    public List<Event> getAllEvents();

    public List<Event> getUpcomingEvents();

    /**
     * The day to match is a Joda-Time DateTime.
     */
    public List<Event> getDayEvents(DateTime day);
}
