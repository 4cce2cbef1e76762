// Stand-in for Google Maps' GoogleMap: draws nothing, but keeps its markers and camera and
// calls the app's listener when a marker's info window is tapped (getMarkers, getCamera and
// clickInfoWindow let a test read and tap what the app put on the map).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraUpdate mCamera;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Ignored; Google Maps throws SecurityException here without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        // A null position is accepted; Google Maps throws IllegalArgumentException.
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    /** The markers added so far, in order. */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    /** The last camera move, or null before any. */
    public CameraUpdate getCamera() {
        return mCamera;
    }

    /** A tap on the marker's info window: the listener the app set hears it. */
    public void clickInfoWindow(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
