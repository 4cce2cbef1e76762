/*
 * Builds a sideways-scrolling strip with one 100dp square thumbnail for each photo in photoList,
 * each loaded through Glide by the photo's id. Tapping a thumbnail opens a MyPhotoEditFragment
 * preset with that photo's id, caption and status. It replaces the main content frame and is added
 * to the back stack. An empty list gives an empty strip.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.MyPhoto;
import com.lorsalix.android.queeryme.fragments.MyPhotoEditFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

/**
 * A strip of thumbnails of the user's photos (photoList) that scrolls sideways; a tap opens the
 * photo's caption and status for editing.
 */
public class ListPhotoGallery extends ListElement {
	public List<MyPhoto> photoList;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		Context context = adapter.getContext();
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		// newRow supplies the padding and the match-parent width; its orientation is then switched
		// to horizontal so the thumbnails line up side by side.
		LinearLayout strip = newRow(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		scroller.addView(strip);

		// Sizes are converted from dp: on a density-2 screen each thumbnail is 200 pixels square,
		// with an 8-pixel gap to its right.
		int size = dp(context, 100);
		// p is final so that each click listener keeps its own photo.
		for (final MyPhoto p : photoList) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = dp(context, 4);
			strip.addView(iv, lp);
			// The requested width stays 200 whatever the cell's pixel size, and CENTER_CROP fills
			// the square with the result.
			String url = "http://www.appvendor.example/apps/" + Common.XML_VERSION + "/images_myphotofull.php?id=" + p.getId() + "&maxwidth=200";
			Glide.with(context).load(url).into(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyPhotoEditFragment fragment = new MyPhotoEditFragment();
					fragment.setPhotoID(p.getId());
					fragment.setCaption(p.getCaption());
					fragment.setStatus(p.getStatus());
					MainActivity.TheMainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
							.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
				}
			});
		}
		return scroller;
	}
}
