/*
 * Gives a pager a screen title for each position.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

public interface PrideSlideAdapter{
	public String getScreenTitle(int position);
}
