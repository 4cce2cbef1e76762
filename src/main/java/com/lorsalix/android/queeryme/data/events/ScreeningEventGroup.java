/*
 * Serves screening events of one category through the EventGroup interface. Refreshing reloads
 * movies through DataVault rather than events and does not take the category; only the list reads
 * use it.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public class ScreeningEventGroup implements EventGroup {

    private int category = 0;

    public ScreeningEventGroup(int category) {
        this.category = category;
    }

    public boolean refresh(Context c, DataVault.DataSetNotifier fragment) {
        return DataVault.refreshMovies(c, fragment, false);
    }

    public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment) {
        return DataVault.refreshMovies(c, fragment, true);
    }

    /**
     * The all and upcoming reads pass 0 as the second argument and differ only in the final
     * boolean; the day read uses an overload without that 0.
     */
    public List<Event> getAllEvents() {
        return DataVault.getScreeningEventList(category, 0, false);
    }

    public List<Event> getUpcomingEvents() {
        return DataVault.getScreeningEventList(category, 0, true);
    }

    public List<Event> getDayEvents(DateTime day) {
        return DataVault.getScreeningEventList(category, day);
    }
}
