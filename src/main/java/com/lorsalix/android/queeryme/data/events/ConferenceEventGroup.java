/*
 * Serves conference events filtered by one category and track, both fixed at construction, through
 * the EventGroup interface. Refreshing reloads conferences through DataVault without either
 * filter, while the three list reads pass category and track on every call.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public class ConferenceEventGroup implements EventGroup {

    private int category = 0, track = 0;

    public ConferenceEventGroup(int category, int track) {
        this.track = track;
        this.category = category;
    }

    /**
     * Passes false where forceRefresh passes true; the last argument is true in both.
     */
    public boolean refresh(Context c, DataVault.DataSetNotifier fragment) {
        return DataVault.refreshConferences(c, fragment, false, true);
    }

    public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment) {
        return DataVault.refreshConferences(c, fragment, true, true);
    }

    public List<Event> getAllEvents() {
        return DataVault.getConferenceEventList(category, track, false);
    }

    public List<Event> getUpcomingEvents() {
        return DataVault.getConferenceEventList(category, track, true);
    }

    public List<Event> getDayEvents(DateTime day) {
        return DataVault.getConferenceEventList(category, track, day);
    }
}
