// Stand-in for Google Play services' Geofence: a circle around a place, named by its request id.
package com.google.android.gms.location;

public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    /** Region, lifetime and transitions are taken but not kept: no device location ever crosses a fence here. */
    public static class Builder {
        private final Geofence mFence = new Geofence();

        public Builder setRequestId(String requestId) {
            mFence.mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Geofence build() {
            // Never throws for unset fields, unlike the Play services builder.
            return mFence;
        }
    }

    private String mRequestId;

    public String getRequestId() {
        return mRequestId;
    }
}
