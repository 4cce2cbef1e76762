package com.lorsalix.android.queeryme.ui;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The enlarge dialog for a picture that is still on the server: it loads the image from its URL.
 */
public class ImageZoomDialog extends ImageEnlargeView {

	public ImageZoomDialog(Context context) {
		super(context);
	}

	public void setImageURL(String url) {
		// Glide loads in the background; the picture appears once the download finishes.
		Glide.with(getContext()).load(url).into(mImageView);
	}
}
