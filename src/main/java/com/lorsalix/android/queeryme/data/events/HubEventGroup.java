/*
 * Serves the events of one hub through the EventGroup interface, passing the hub id fixed at
 * construction to every DataVault call.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public class HubEventGroup implements EventGroup {

    private int hubID = 0;

    public HubEventGroup(int id) {
        hubID = id;
    }

    /**
     * Passes false where forceRefresh passes true, and forwards the Context along with the hub id.
     */
    public boolean refresh(Context c, DataVault.DataSetNotifier fragment) {
        return DataVault.refreshHubEvents(c, fragment, hubID, false);
    }

    public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment) {
        return DataVault.refreshHubEvents(c, fragment, hubID, true);
    }

    /**
     * Reads with false, where getUpcomingEvents passes true to the same method.
     */
    public List<Event> getAllEvents() {
        return DataVault.getHubEventList(hubID, false);
    }

    public List<Event> getUpcomingEvents() {
        return DataVault.getHubEventList(hubID, true);
    }

    public List<Event> getDayEvents(DateTime day) {
        return DataVault.getHubEventList(hubID, day);
    }
}
