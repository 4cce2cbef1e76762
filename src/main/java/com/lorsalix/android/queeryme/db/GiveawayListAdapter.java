/*
 * Shows GiveawayListItem rows built from giveaway_list_item, reusing convertView when one is
 * passed in. Each row gets its title, time and summary, a status light, an optional product image
 * loaded by Glide, and a disclosure arrow tinted from the giveawaysListDisclosure style. myList
 * keeps the list object passed to the constructor, and getGiveawayList reads the item ids from it.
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

public class GiveawayListAdapter extends ArrayAdapter<GiveawayListItem> {

	List<GiveawayListItem> myList;
	Context mContext;
	
	public GiveawayListAdapter(Context c, List<GiveawayListItem> objects) {
		super(c, 0, objects);
		this.myList = objects;
		this.mContext = c;
	}

	/**
	 * Copies each item's id, in list order, into an array of the same length, so ids 5 and 9 give
	 * {5, 9} and an empty list gives an empty array.
	 */
	public int[] getGiveawayList(){
		int ia[] = new int[myList.size()]; 
		for (int i = 0; i < myList.size(); i++) {
			ia[i] = myList.get(i).id;
		}
		return ia;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Only a null convertView leads to inflation. Every field below is set on each call,
		// including the image visibility in both branches, so a reused row keeps nothing from its
		// previous item.
		if (v == null) {	
            v = inflater.inflate(R.layout.giveaway_list_item, parent, false);
        }
 
		GiveawayListItem item = getItem(position);
		
		TextView titleField = (TextView) v.findViewById(R.id.title);
		TextView timeField = (TextView) v.findViewById(R.id.time);
		TextView descField = (TextView) v.findViewById(R.id.description);
		
		ImageView imageField = (ImageView) v.findViewById(R.id.icon);
		ImageView stoplight = (ImageView) v.findViewById(R.id.stoplight);
		
		titleField.setText(item.title);
		timeField.setText(item.time);
		descField.setText(item.summary);
		
		// Status 0 shows the blue light, and any other value, negatives included, shows green.
		if (item.status == 0) {
			stoplight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.light_blue));
		} else {
			stoplight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.light_green));
		}
		

		// An image loads only when the field is non-null, non-empty and not the literal text
		// "null"; otherwise GONE hides the icon so it takes no space.
		if (item.image != null  && item.image.length() > 0 && !item.image.equals("null")) {
			imageField.setVisibility(ImageView.VISIBLE);
			// The request is keyed by productID, not by the row's id, and the image field only
			// decides whether to show an icon.
			String url = "http://www.listings-portal.example/display/viewimage_giveaway.php?id=" + item.productID + "&maxwidth=200";
			Glide
			.with(mContext)
			.load(url)
			.into(imageField);
		} else {
			imageField.setVisibility(ImageView.GONE);		
		}
		
        ImageView disclosure = (ImageView)v.findViewById(R.id.nav_disclosure);
   	    int[] attrs = {android.R.attr.color};
        // Reads android:color from the style with black as the fallback, then recycles the array
        // once the color is read.
        TypedArray ta = mContext.obtainStyledAttributes(R.style.giveawaysListDisclosure, attrs);
        int iconcolor = ta.getColor(0, Color.BLACK);
        ta.recycle();
   	    Drawable d = disclosure.getDrawable();
   	    if (d != null) {d.setColorFilter(iconcolor, PorterDuff.Mode.SRC_ATOP);}
        
		return v;
	}
	
	
}
