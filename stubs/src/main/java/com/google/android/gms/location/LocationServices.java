// Stand-in for Google Play services' LocationServices: adding and removing geofences always
// succeeds; with no device location, no fence is ever crossed.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final Geofencing GeofencingApi = new Geofencing();

    public static class Geofencing {
        private static final String TAG = "GeofencingApi";

        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                PendingIntent pendingIntent) {
            Log.d(TAG, "Added " + request.getGeofences().size() + " geofences");
            // The pending intent is ignored here, whereas Play services sends it when the device
            // crosses one of these fences.
            return new PendingResult<Status>(new Status(Status.SUCCESS, "added"));
        }

        public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
            Log.d(TAG, "Removed geofences " + requestIds);
            return new PendingResult<Status>(new Status(Status.SUCCESS, "removed"));
        }
    }
}
