/*
 * Plain holder tying a MapPin to its button layout, popup window, image-pixel position and
 * unscaled icon size.
 */
package com.lorsalix.android.queeryme.fragments;

import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.data.MapPin;

public class MapPinElement {
    public int            x;
    public int            y;

    public int            width;
    public int            height;

    public RelativeLayout layout;
    public MapPin         parent;
    public RelativeLayout popup = null;
};
