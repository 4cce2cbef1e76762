package com.lorsalix.android.queeryme.fragments.list_elements;

/**
 * Opens what a tapped row links to; the row hands over its linkRecord (a Form, an Event, a
 * ConferencePresenter, a Movie...).
 */
public interface LinkHandler {
	/**
	 * Called on a tap. linkRecord is null when the row never set one.
	 */
	public void linkSelected(Object linkRecord);
}
