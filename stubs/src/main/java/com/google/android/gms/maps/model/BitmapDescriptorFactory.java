// Stand-in for Google Maps' BitmapDescriptorFactory: makes marker icons from drawables.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
