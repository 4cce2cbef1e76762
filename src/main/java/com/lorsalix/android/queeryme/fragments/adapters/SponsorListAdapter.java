/*
 * Adapter over a flat list that mixes ListHeader and Sponsor entries. refreshComplete rebuilds
 * that list from DataVault's sponsor list. getView inflates a header row or a sponsor row
 * according to the entry's type. itemSelected opens SponsorFragment with the chosen sponsor and
 * the ids of all sponsor rows. loadItems reports cached sponsors to the fragment at once, or else
 * asks DataVault to refresh them.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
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
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Sponsor;
import com.lorsalix.android.queeryme.fragments.SponsorFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sponsors under a header per category, with a tap opening a swipeable detail pager.
 */
public class SponsorListAdapter extends MetaAdapter implements PrideListAdapter {
	private final String TAG="SponsorListAdapter";

	private Activity main;
	
	public SponsorListAdapter(Activity activity) {
		super(activity);
		main=activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		if(o instanceof Sponsor){
			Sponsor s = (Sponsor) o;
	        // A fresh row is inflated on every call, and the convertView passed in is not reused.
	        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_hotel, parent, false);
	
	        TextView tv = (TextView) convertView.findViewById(R.id.title);
	        tv.setText(s.getName());
	        
	        TextView tv1 = (TextView) convertView.findViewById(R.id.description);
	        // A summary longer than 128 characters is cut to its first 128 and given "...". For
	        // example, a 200-character summary shows as 128 characters plus the ellipsis.
	        if(s.getSummary().length() > 128){
	        	tv1.setText(s.getSummary().substring(0, 128)+"...");
	        }
	        else{
	        	tv1.setText(s.getSummary());
	        }
	        	
	        ImageView imageField = (ImageView) convertView.findViewById(R.id.icon);
	        if(s.hasImage()){
	        	imageField.setVisibility(View.VISIBLE);
	        	// The logo shows as a placeholder until Glide loads the sponsor's image into the
	        	// same view.
	        	imageField.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
	    		// The image is requested by sponsor id, with a width limit of 200.
	    		String url = "http://www.gallery-host.example/display/viewimage_sponsor.php?id=" + s.getId() + "&maxwidth=200";
	    		Glide.with(main).load(url).into(imageField);
	        }
	        else{
	        	imageField.setVisibility(View.GONE);
	        }
	        ImageView disclosure = (ImageView) convertView.findViewById(R.id.nav_disclosure);
    		// Tints the disclosure arrow with the color attribute of the listDisclosure style, or
    		// black when the style has none.
    		TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure, new int[] {android.R.attr.color});
    		Drawable d = disclosure.getDrawable();
    		if(d != null){
    			d.setColorFilter(ta.getColor(0, Color.BLACK), PorterDuff.Mode.SRC_ATOP);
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
		
		// An entry of neither type returns convertView unchanged.
		return convertView;
	}

	@Override
	public void itemSelected(int position) {
		Object o = getItem(position);
		if(o instanceof Sponsor){
			Sponsor s = (Sponsor) o;

		    Bundle args = new Bundle();
		    args.putInt("sponsor_id",s.getId());
		    args.putString("title", s.getName());
		    // The ids of every sponsor row in list order, headers skipped, for the pager.
		    List<Integer> ia = new ArrayList<Integer>();
		    for(int i = 0; i < getCount(); i++){
		    	Object ob = getItem(i);
		    	if(ob instanceof Sponsor){
		    		ia.add(((Sponsor) ob).getId());
		    	}
		    }
			// Copied into an int array for putIntArray.
			int[] iarr = new int[ia.size()];
		    for(int i = 0; i < iarr.length; i++){
		    	iarr[i]=ia.get(i);
		    }
		    args.putIntArray("sponsor_list", iarr);
		    SponsorFragment fragment = new SponsorFragment();
		    fragment.setArguments(args);

		    // The static main activity's fragment manager swaps the content frame. The transaction
		    // goes on the back stack, so Back returns to the list.
		    FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
		    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		if (DataVault.hasSponsors()){
			// With sponsors already cached, the fragment is told at once under "sponsors", and
			// returning false says no refresh was started.
			fragment.dataSetChanged("sponsors");
			return false;
		} else {
			DataVault.refreshSponsors(fragment);
			// Returning true says a refresh has been started.
			return true;
		}
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
		DataVault.refreshSponsors(fragment);
	}
	
	@Override
	public void refreshComplete(){
		// Clearing first keeps a repeated refresh from duplicating rows.
		clear();
		
		// getSponsorList returns the sponsors grouped by category; a header starts each group.
		String lastCategory = null;
		for(Sponsor s : DataVault.getSponsorList()){
			// Because lastCategory starts null, the first sponsor always opens a header. For
			// categories A, A, B the list becomes header A, two sponsors, header B, one sponsor.
			if(!s.getCategoryName().equals(lastCategory)){
				ListHeader lh = new ListHeader();
				lh.headerTitle = s.getCategoryName();
				add(lh);
				lastCategory = s.getCategoryName();
			}
			add(s);
		}
		notifyDataSetChanged();
	}	
	
	@Override
	public String getListTitle(){
		return "Sponsors";
	}

	@Override
	public void onImageChosen(Uri uri) {}

}
