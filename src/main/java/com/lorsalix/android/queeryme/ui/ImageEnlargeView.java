/*
 * Builds its whole layout in code: a black vertical LinearLayout where the zoomable image takes
 * all height the caption leaves over. Callers fill the dialog through setImageBitmap and setText
 * after constructing it.
 */
package com.lorsalix.android.queeryme.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * A full-screen dialog showing a picture that can be pinched and dragged, with its caption
 * underneath. Back closes it.
 */
public class ImageEnlargeView extends Dialog {
	protected ImageViewTouch mImageView;
	protected TextView mCaption;

	public ImageEnlargeView(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);

		mImageView = new ImageViewTouch(context, null);
		mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		// Height 0 with weight 1 lets the image take the space left over after the caption is
		// measured.
		layout.addView(mImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		mCaption = new TextView(context);
		mCaption.setTextColor(Color.WHITE);
		// Converts 8 dp to pixels; at density 2.0 the padding is 16 px on each side.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		mCaption.setPadding(pad, pad, pad, pad);
		layout.addView(mCaption, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
		// A touch outside the dialog's window also cancels it.
		setCanceledOnTouchOutside(true);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

	public void setText(CharSequence text) {
		mCaption.setText(text);
	}
}
