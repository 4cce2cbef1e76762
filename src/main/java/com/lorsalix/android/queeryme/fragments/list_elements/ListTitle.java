/*
 * Builds a detail screen's head row: an optional picture 100dp wide on the left and a column of
 * title, subtitle and description on the right. addText skips null texts, so any of the three may
 * be absent. When a handler is set, a tap anywhere on the row passes linkRecord to it.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * The head of a detail screen: a picture (when imageURL is set) beside the title, subtitle and
 * short description. With a handler, a tap hands linkRecord to it (a screening's movie).
 */
public class ListTitle extends ListElement {
	public String title;
	public String subtitle;
	public String desc;
	public String imageURL;
	public Object linkRecord;
	public LinkHandler handler;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		Context context = adapter.getContext();
		LinearLayout row = newRow(context);
		row.setOrientation(LinearLayout.HORIZONTAL);

		// Without imageURL no image view is added, and the text column takes the whole width.
		if (imageURL != null) {
			ImageView iv = new ImageView(context);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_START);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(context, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = dp(context, 12);
			row.addView(iv, lp);
			Glide.with(context).load(imageURL).into(iv);
		}

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		// A width of 0 with weight 1 gives the text column all the space left after the picture
		// and its 12dp margin.
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addText(texts, title, 20, true);
		addText(texts, subtitle, 14, false);
		addText(texts, desc, 14, false);

		// Without a handler the row gets no click listener and stays inert.
		if (handler != null) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.linkSelected(linkRecord);
				}
			});
		}
		return row;
	}
}
