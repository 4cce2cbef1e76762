/*
 * Shows one picture from imageURL across the full row width, with its height following the image's
 * proportions once Glide has loaded it.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A picture across the screen, loaded from imageURL.
 */
public class ListImage extends ListElement {
	public String imageURL;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		ImageView iv = new ImageView(adapter.getContext());
		// With adjustViewBounds and a WRAP_CONTENT height, the view's height scales to keep the
		// image's aspect ratio.
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Glide.with(adapter.getContext()).load(imageURL).into(iv);
		return iv;
	}
}
