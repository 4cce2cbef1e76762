/*
 * Declares a class with no members; it holds no state.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

public class MovieScreeningSlideAdapterOLD {
}
