package com.lorsalix.android.queeryme.fragments.list_elements;

/**
 * The link to an event's ticket page.
 */
public class ListTickets extends ListWebsite {
}
