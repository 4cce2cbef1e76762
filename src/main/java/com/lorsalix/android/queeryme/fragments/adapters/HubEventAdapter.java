/*
 * Declares an empty public class with no fields, methods or supertype.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

public class HubEventAdapter {

}
