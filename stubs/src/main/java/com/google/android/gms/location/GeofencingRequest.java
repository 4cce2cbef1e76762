// Stand-in for Google Play services' GeofencingRequest: the fences to add.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

    public static final int INITIAL_TRIGGER_DWELL = 4;

    public static class Builder {
        private final GeofencingRequest mRequest = new GeofencingRequest();

        /** Taken but not kept: no device location ever triggers a fence here. */
        public Builder setInitialTrigger(int initialTrigger) {
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            mRequest.mGeofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build() {
            // An empty request builds here; the Play services build throws then.
            return mRequest;
        }
    }

    private final List<Geofence> mGeofences = new ArrayList<Geofence>();

    public List<Geofence> getGeofences() {
        return mGeofences;
    }
}
