package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.MyPhoto;

import java.util.List;

/**
 * A strip of thumbnails of the user's photos (photoList) that scrolls sideways.
 */
public class ListPhotoGallery extends ListElement {
	public List<MyPhoto> photoList;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		Context context = adapter.getContext();
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		LinearLayout strip = newRow(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		scroller.addView(strip);

		int size = dp(context, 100);
		for (MyPhoto p : photoList) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = dp(context, 4);
			strip.addView(iv, lp);
			String url = "http://www.appvendor.example/apps/" + Common.XML_VERSION + "/images_myphotofull.php?id=" + p.getId() + "&maxwidth=200";
			Glide.with(context).load(url).into(iv);
		}
		return scroller;
	}
}
