/*
 * Shows one sponsor as a short list of elements: an image when the sponsor has one, an HTML block
 * with the name and summary, and a website link when a URL exists. The sponsor is looked up once,
 * by ID, in the constructor. loadItems reports the data as present straight away and returns
 * false, and refreshComplete rebuilds the elements from the stored sponsor. getView hands each row
 * to its ListElement, which builds the view and receives this adapter. This list cannot be
 * refreshed, and selecting a row does nothing.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Sponsor;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHTML;
import com.lorsalix.android.queeryme.fragments.list_elements.ListImage;
import com.lorsalix.android.queeryme.fragments.list_elements.ListWebsite;

public class SponsorAdapter extends MetaAdapter{
	
	private final String TAG="SponsorAdapter";
	private Activity main;
	private Sponsor sponsor;
	
	public SponsorAdapter(Activity _activity, int _sponsorID){
		super(_activity);
		this.main=_activity;
		sponsor = DataVault.getSponsor(_sponsorID);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object listThing = getItem(position);
		if (listThing instanceof ListElement){
			ListElement le = (ListElement)listThing;
			// The element builds a fresh view on every call and the recycled convertView is not
			// reused. A row whose item is not a ListElement gets convertView back as it came in.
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
	public void refreshItems(DataVault.DataSetNotifier fragment) {
		
	}

	@Override
	public void refreshComplete() {
		// Clearing first means that calling this again rebuilds the list instead of doubling it.
		clear();
		
		if (sponsor.hasImage()){
			ListImage li = new ListImage();
			// Requests the sponsor image at a maximum width of 200 pixels.
			li.imageURL = "http://www.gallery-host.example/display/viewimage_sponsor.php?id=" + sponsor.getId() + "&maxwidth=200";
			add(li);
		}
		
		ListHTML lh = new ListHTML();
		lh.text = "<h2>" +  sponsor.getName() + "</h2>";
		// The summary is appended only when it is non-empty and is not the literal text "null".
		if (sponsor.getSummary().length() > 0 && !sponsor.getSummary().equals("null")) lh.text += sponsor.getSummary();
		add(lh);
		
		// An empty URL adds no website row, leaving only the image and text.
		if (sponsor.getURL().length() > 0){
			//add website label
			ListWebsite lw = new ListWebsite();
			lw.url = sponsor.getURL();
			lw.text = DataVault.translateString("Visit Sponsor Website");
			add(lw);
		}

		notifyDataSetChanged();
	}
	
	@Override
	public boolean isRefreshable(){return false;}
	
	@Override
	public void itemSelected(int position) {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
    }
	
	@Override
	public void onImageChosen(Uri imageUri){}
}
