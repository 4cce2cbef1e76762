package com.lorsalix.android.queeryme.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages slide out to the left as usual, while the page coming in from the right fades in and grows
 * from 75% behind it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) {
			// off screen to the left
			view.setAlpha(0);
		} else if (position <= 0) {
			// the page moving out to the left: default slide
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) {
			// the page coming in: fade, and counter the slide so it stays in place while it grows
			view.setAlpha(1 - position);
			// Cancels the pager's own slide: at position 0.5 the page is moved back half a width,
			// so it stays in place.
			view.setTranslationX(pageWidth * -position);
			// Position 0 gives 1, 0.5 gives 0.75 + 0.25 * 0.5 = 0.875, and 1 gives 0.75.
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else {
			// off screen to the right
			view.setAlpha(0);
		}
	}
}
