/*
 * Handles geofence transition intents, possibly before any screen has started, so it first
 * initialises DataVault. For an entry or exit transition it walks the triggering fences, picks
 * those whose request id marks an event, and looks the event up in DataVault. It then posts that
 * event's hello text on entry or its goodbye text on exit through NotificationHelper. Other
 * transition types, and ids without the event prefix, produce no notification.
 */
package com.lorsalix.android.queeryme.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.ui.NotificationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofenceIntentService extends IntentService {

    private static final String TAG = "GeofenceIntentService";
    private static List<Geofence> fences = new ArrayList<Geofence>();

    public GeofenceIntentService() {
        super("GeofenceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e(TAG, "HOLY SHIT! Geofence triggered!!!");

        // Initialize the app because this code could run before app runs.
        DataVault.init(this);

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An errored event is only logged; no fences are examined.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "Geofencing error:" + geofencingEvent.getErrorCode());
        }
        else {
            // Get the transition type.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Check if we're in or out.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                List<Geofence> fences = geofencingEvent.getTriggeringGeofences();
                Iterator<Geofence> itr = fences.iterator();

                // go through the geofences.
                while (itr.hasNext()) {

                    Geofence gf = itr.next();

                    // Request ids are expected as the event prefix followed by the numeric event
                    // id.
                    String s = gf.getRequestId();

                    // Its an event
                    if (s.startsWith("pl_event_")) {

                        // For example, "pl_event_42" leaves "42", so event 42 is fetched; the
                        // suffix must parse as an int.
                        int event_id = Integer.valueOf(s.substring("pl_event_".length()));

                        Event e = DataVault.getEvent(event_id);

                        if (e!=null) {

                            // A message counts as absent when it is null or is the literal text
                            // "null" in any case, so no notification is sent for it.
                            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER && e.getGeoFenceHello() != null && !e.getGeoFenceHello().equalsIgnoreCase("null")) {
                                NotificationHelper.sendNotification(this, 200, null, e.getGeoFenceHello());
                            }

                            else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT && e.getGeoFenceGoodbye() != null && !e.getGeoFenceGoodbye().equalsIgnoreCase("null")) {
                                NotificationHelper.sendNotification(this, 201, null, e.getGeoFenceGoodbye());
                            }
                        }
                    }
                }

            }
        }

    }
}
