package com.lorsalix.android.queeryme;

/**
 * Interface to allow refreshing a Fragment or other UI Component.
 */
public interface Refreshable {

	/**
	 * Asks the component to reload or redraw its current content.
	 */
	void refresh();
}
