package com.lorsalix.android.queeryme.fragments.list_elements;

/**
 * The link of a hub event to its sub-events; its linkRecord is the hub event.
 */
public class ListViewEventsLink extends ListLink {
}
