/*
 * Serves events of one category through the EventGroup interface, passing that category to each
 * DataVault list read. Refreshing goes through refreshEvents, which takes no category.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public class StandardEventGroup implements EventGroup {

    private int category = 0;

    public StandardEventGroup(int category) {
        this.category = category;
    }

    /**
     * Passes false where forceRefresh passes true; the last argument stays true in both.
     */
    public boolean refresh(Context c, DataVault.DataSetNotifier fragment) {
        return DataVault.refreshEvents(c, fragment, false, true);
    }

    public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment) {
        return DataVault.refreshEvents(c, fragment, true, true);
    }

    public List<Event> getAllEvents() {
        return DataVault.getEventList(category, false);
    }

    public List<Event> getUpcomingEvents() {
        return DataVault.getEventList(category, true);
    }

    public List<Event> getDayEvents(DateTime day) {
        return DataVault.getEventList(category, day);
    }
}
