/*
 * Lists all hotels from DataVault and opens a swipeable detail screen when one is tapped. Each row
 * shows a name, a shortened description, an optional logo and a tinted disclosure arrow. loadItems
 * and refreshItems both call DataVault.refreshHotels with the calling fragment as notifier.
 * refreshComplete replaces the rows with the current DataVault.getHotelList. itemSelected collects
 * the ids of every Hotel row in list order so the detail screen can page through them. The city
 * bar, checkbox, hero image and list expansion are all turned off.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Hotel;
import com.lorsalix.android.queeryme.fragments.HotelFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotelListAdapter extends MetaAdapter implements PrideListAdapter {
	private final String TAG="HotelListAdapter";

	private Activity main;
	private int category=0;
	
	public HotelListAdapter(Activity activity) {
		super(activity);
		main=activity;
	}

    /**
     * Display city buttons at the top of the list screen
     */
    @Override
    public boolean showCityBar(){
    	return false;
    }
    
    /**
     * Controls visibility of a checkbox at the top of the list
     */
    @Override
    public boolean showOption1(){
    	return false;
    }

    /**
     * Change display of the checkbox 
     * @param checked
     */
    @Override
    public void option1Changed(boolean checked){
    	
    }

    /**
     * @return text associated with checkbox
     */
    @Override
    public String getOption1Text(){
    	return "";
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		if(o instanceof Hotel){
			Hotel h= (Hotel) o;
	        // Each call inflates a fresh row and ignores the recycled view, so a header row is
	        // never reused as a hotel row.
	        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_hotel, parent, false);
	
	        TextView tv = (TextView) convertView.findViewById(R.id.title);
	        tv.setText(h.getName());
	        
	        TextView tv1 = (TextView) convertView.findViewById(R.id.description);
	        // Descriptions longer than 128 characters are cut to their first 128 and get "..."
	        // appended, so a 200-character text shows as 131 characters.
	        if(h.getDescription().length() > 128){
	        	tv1.setText(h.getDescription().substring(0, 128)+"...");
	        }
	        else{
	        	tv1.setText(h.getDescription());
	        }
	        	
	        ImageView imageField = (ImageView) convertView.findViewById(R.id.icon);
	        if(h.hasImage()){
	        	imageField.setVisibility(View.VISIBLE);
	        	// The bundled logo drawable is set first, then Glide loads the hotel's own logo,
	        	// chosen by hotel id and application id, into the same view.
	        	imageField.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
	    		String url = "http://www.listings.example/display/viewimage_hotel_logo.php?id="+h.getId()+"&maxwidth=200&applicationID="+Common.APPLICATION_ID;
	    		Glide.with(main).load(url).into(imageField);
	        }
	        else{
	        	// GONE also frees the icon's space in the layout, unlike INVISIBLE.
	        	imageField.setVisibility(View.GONE);
	        }
	        ImageView disclosure = (ImageView) convertView.findViewById(R.id.nav_disclosure);
	        //tint the disclosure arrow with the theme's list disclosure color
    		int[] colorAttr = new int[] {android.R.attr.color};
    		int indexOfColorAttr = 0;
    		// The color attribute is read from the listDisclosure style and falls back to black
    		// when the style does not set it; the TypedArray is recycled right after reading, as
    		// its API requires.
    		TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure, colorAttr);
    		int defaultColor=Color.BLACK;
    		int ta_color = ta.getColor(indexOfColorAttr, defaultColor);
    		ta.recycle();

    		Drawable d = disclosure.getDrawable();
    		if(d != null){
    			// SRC_ATOP keeps the arrow's shape and paints it in that color.
    			d.setColorFilter(ta_color, PorterDuff.Mode.SRC_ATOP);
    		}
		}
		else if(o instanceof ListHeader){
			ListHeader lh = (ListHeader) o;
	        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_header, parent, false);
		    TextView tv = (TextView) convertView.findViewById(R.id.category);
		    if(tv != null){
		    	tv.setText(lh.headerTitle);
		    }
		}
		
		return convertView;
	}



	@Override
	public void itemSelected(int position) {
		//open the hotel detail screen, swipeable across all hotels in the list
		Object o = getItem(position);
		if(o instanceof Hotel){
			Hotel e = (Hotel) o;

		    Bundle args = new Bundle();
		    args.putString("type","hotel");
		    args.putInt("hotel_id",e.getId());
		    args.putString("title", e.getName());
		    // The id list holds only Hotel rows and skips any ListHeader, so rows [header, A, B]
		    // give [A.id, B.id].
		    List<Integer> ia = new ArrayList<Integer>();
		    for(int i = 0; i < getCount(); i++){
		    	Object ob = getItem(i);
		    	if(ob instanceof Hotel){
		    		ia.add(((Hotel) ob).getId());
		    	}
		    }
			int[] iarr = new int[ia.size()];
		    for(int i = 0; i < iarr.length; i++){
		    	iarr[i]=ia.get(i);
		    }
		    args.putIntArray("hotel_list", iarr);
		    args.putString("hint", "swipe left and right to view more hotels");
		    HotelFragment fragment = new HotelFragment();
		    fragment.setArguments(args);

		    // The detail screen replaces the content frame through the main activity's static
		    // reference, and the back stack entry lets Back return to this list.
		    FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
		    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		DataVault.refreshHotels(fragment);
		return true;
	}
	

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
		DataVault.refreshHotels(fragment);
	}
	
	@Override
	public void refreshComplete(){
		// Clearing before adding keeps each refresh from duplicating rows.
		clear();
		
		List<Hotel> l = DataVault.getHotelList();
		Iterator<Hotel> it = l.iterator();
		while(it.hasNext()){
			Hotel h = it.next();
			add(h);
		}
		notifyDataSetChanged();
	}	
	
	@Override
	public String getListTitle(){
		return "Hotels";
	}
	
	@Override
	public boolean expandList(DataVault.DataSetNotifier fragment, int start) {
		//do nothing
		return false;
	}	
	@Override
	public boolean hasHero() {
		return false;
	}

	@Override
	public void loadHero(ImageView iv, int w, int h) {
		//nothing for basic screen
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onImageChosen(Uri uri) {}



}
