/*
 * Shows each AppsListItem as a row built from apps_list_item, with its name and description, an
 * icon loaded by Glide from an image URL keyed by the item's id, and a disclosure arrow tinted
 * with the color from the appsListDisclosure style. Each getView call inflates a new row and never
 * reuses convertView.
 */
package com.lorsalix.android.queeryme.db;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;

import java.util.List;

public class AppsListAdapter extends ArrayAdapter<AppsListItem> {

	/**
	 * Context kept from the constructor for the Glide request and the style lookup.
	 */
	Context mContext;
	
	public AppsListAdapter(Context c, List<AppsListItem> objects) {
		// The resource id 0 is never used, because getView inflates its own layout instead of
		// using ArrayAdapter's default view.
		super(c, 0, objects);
		this.mContext = c;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppsListItem item = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.apps_list_item, parent, false);
 
		TextView titleField = (TextView) v.findViewById(R.id.title);
		TextView descField = (TextView) v.findViewById(R.id.description);
		ImageView imageField = (ImageView) v.findViewById(R.id.icon);
		
		titleField.setText(item.name);
		descField.setText(item.description);

		imageField.setVisibility(ImageView.VISIBLE);
		// The item id and a fixed maxwidth of 200 go into the query string, so an item with id 42
		// requests id=42&maxwidth=200.
		String url = "http://www.listings-portal.example/display/viewimage_app.php?id=" + item.id + "&maxwidth=200";
		Glide
		.with(mContext)
		.load(url)
		.into(imageField);
		
        // tint the disclosure arrow with the color from the list style
        ImageView disclosure = (ImageView)v.findViewById(R.id.nav_disclosure);
   	    int[] attrs = {android.R.attr.color};
        // Reads android:color from the style; getColor falls back to black when the style does not
        // set it, and recycle comes only after the read.
        TypedArray ta = mContext.obtainStyledAttributes(R.style.appsListDisclosure, attrs);
        int iconcolor = ta.getColor(0, Color.BLACK);
        ta.recycle();
   	    Drawable d = disclosure.getDrawable();
   	    // SRC_ATOP paints the color over the arrow's visible pixels only, keeping its shape; the
   	    // tint is skipped when the layout gives the arrow no drawable.
   	    if (d != null) {d.setColorFilter(iconcolor, PorterDuff.Mode.SRC_ATOP);}
		
		return v;
	}
}
