/*
 * Shows the detail of a single hotel, looked up once by id in the constructor, as a list of
 * elements that draw their own rows. loadItems fetches nothing: it reports the "sponsor" data set
 * as changed and returns false. refreshComplete rebuilds the rows from the stored hotel: an
 * optional image, the name and description as HTML, and an optional booking link.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Hotel;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHTML;
import com.lorsalix.android.queeryme.fragments.list_elements.ListImage;
import com.lorsalix.android.queeryme.fragments.list_elements.ListWebsite;

public class HotelAdapter extends MetaAdapter {
	private final String TAG="HotelAdapter";

	private Activity main;
	private Hotel hotel;
	
	public HotelAdapter(Activity activity, int id) {
		super(activity);
		main=activity;
		hotel = DataVault.getHotel(id);
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		// Items that are not ListElements leave convertView as it was passed in, which may be
		// null.
		if(o instanceof ListElement){
			ListElement le = (ListElement) o;
			convertView = le.create(this, parent);
		}
		return convertView;
	}
	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
			fragment.dataSetChanged("sponsor");
		return false;
	}
	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {}
	@Override
	public boolean isRefreshable() {
		return false;
	}
	@Override
	public void refreshComplete() {
		// Rows are cleared first so that repeated completions do not duplicate them.
		clear();
	
		//add image if there is one
		if(hotel.hasImage()){
			ListImage li = new ListImage();
			// The image row only holds an address, built from the hotel id with a maxwidth of 200.
			li.imageURL = "http://www.listings.example/display/viewimage_hotel.php?id="+hotel.getId()+"&maxwidth=200"; 
			add(li);
		}
		//add the title and desc.
		ListHTML lh = new ListHTML();
		lh.text = "<h2>" + hotel.getName() + "</h2>";
		// A description that is empty or is the literal text "null" is left out, so only the name
		// heading shows.
		if(hotel.getDescription().length() > 0 && !hotel.getDescription().equals("null"))
			lh.text += hotel.getDescription();
		add(lh);
		
		//add the booking link
		if(hotel.getBookingURL().length() > 0){
			ListWebsite lw = new ListWebsite();
			lw.url = hotel.getBookingURL();
			lw.text = DataVault.translateString("Book This Hotel");
			add(lw);
		}
		//notify of changes
		notifyDataSetChanged();
		
	}
	@Override
	public void itemSelected(int position) {
		//nothing
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	@Override
	public void onImageChosen(Uri uri) {}

}
