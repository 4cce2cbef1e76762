package com.lorsalix.android.queeryme.fragments.list_elements;

/**
 * The link to a video (a movie's trailer): the tap lets the app that plays it open url.
 */
public class ListMediaLink extends ListWebsite {
}
