package com.lorsalix.android.queeryme.ui;

/**
 * Told by a ZoomLayout when its content is touched at all, and when it is tapped once (not zoomed,
 * dragged or double-tapped).
 */
public interface TapListener {
	public void singleTap();

	public void touched();
}
