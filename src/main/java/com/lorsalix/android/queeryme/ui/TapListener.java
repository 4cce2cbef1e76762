package com.lorsalix.android.queeryme.ui;

/**
 * Told by a ZoomLayout when its content is tapped once (not zoomed or dragged).
 */
public interface TapListener {
	public void singleTap();
}
