/*
 * Declares an empty class with no fields or methods.
 */
package com.lorsalix.android.queeryme.fragments;

public class MovieScreeningFragmentOLD
{
}
