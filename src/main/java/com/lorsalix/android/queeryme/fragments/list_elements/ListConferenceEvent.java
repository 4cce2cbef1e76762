package com.lorsalix.android.queeryme.fragments.list_elements;

/**
 * The same two-line linked row for a presenter's session: its title (line1) and time (line2).
 */
public class ListConferenceEvent extends ListScreening {
}
