/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

public class ConferenceEventListAdapter {
}
