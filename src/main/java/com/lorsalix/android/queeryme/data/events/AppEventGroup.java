/*
 * Serves the events of one other app through the EventGroup interface by passing its stored app id
 * to DataVault on every call.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public class AppEventGroup implements EventGroup {

    private int appID = 0;

    public AppEventGroup(int id) {
        appID = id;
    }

    /**
     * Differs from forceRefresh only in passing false as the last argument; the Context is not
     * forwarded.
     */
    public boolean refresh(Context c, DataVault.DataSetNotifier fragment) {
        return DataVault.refreshOtherAppEvents(fragment, appID, false);
    }

    public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment) {
        return DataVault.refreshOtherAppEvents(fragment, appID, true);
    }

    /**
     * Reads with false, where getUpcomingEvents passes true to the same DataVault method.
     */
    public List<Event> getAllEvents() {
        return DataVault.getAppEventList(appID, false);
    }

    public List<Event> getUpcomingEvents() {
        return DataVault.getAppEventList(appID, true);
    }

    public List<Event> getDayEvents(DateTime day) {
        return DataVault.getAppEventList(appID, day);
    }
}
