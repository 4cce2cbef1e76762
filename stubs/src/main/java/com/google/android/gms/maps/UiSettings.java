// Stand-in for Google Maps' UiSettings: the map's own controls; there are none to show.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
