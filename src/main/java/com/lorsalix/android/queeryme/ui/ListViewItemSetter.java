package com.lorsalix.android.queeryme.ui;

/**
 * Names the log tag of the background image loads of list and detail items.
 */
public class ListViewItemSetter {
}
