// Stand-in for Google Maps' OnMapReadyCallback: hears when a MapView's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
