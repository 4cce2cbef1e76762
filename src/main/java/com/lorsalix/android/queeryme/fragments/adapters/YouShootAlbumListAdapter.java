/*
 * Fills a list screen with the You Shoot albums held by DataVault, followed by one bold "My
 * Photos" link row. loadItems either reports the cached albums at once or starts a DataVault
 * refresh with the notifier. refreshComplete then rebuilds the rows from DataVault's album list,
 * so it needs the albums to have been stored first. Album rows use the hotel list-item layout with
 * a thumbnail loaded by Glide, while the link row draws itself as a ListElement. Tapping an album,
 * or the link, replaces the main content frame with a new fragment and adds it to the back stack.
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
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.fragments.ListFragment;
import com.lorsalix.android.queeryme.fragments.YouShootPhotoAlbumFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListBoldLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * List adapter for the You Shoot albums; a tap opens the album's photo pager. A last link opens
 * the user's own photos.
 */
public class YouShootAlbumListAdapter extends MetaAdapter implements PrideListAdapter, LinkHandler{
	
	private final String TAG="YouShootAlbumListAdapter";
	/**
	 * The hosting activity, used for resources, styled attributes and as the context Glide loads
	 * into.
	 */
	private Activity main;
	
	public YouShootAlbumListAdapter(Activity activity){
		super(activity);
		this.main=activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Items are either YouShootAlbum objects or ListElement rows such as the trailing link;
		// any other type returns convertView as it came in.
		Object listThing = getItem(position);
		
		if (listThing instanceof YouShootAlbum){
			YouShootAlbum ya = (YouShootAlbum)listThing;
    		// A layout is inflated only when no view is handed in; a recycled view keeps its
    		// layout and only its contents are reset below.
    		if (convertView == null){
    			convertView= LayoutInflater.from(getContext()).inflate(R.layout.list_item_hotel, parent, false);
    		}
    		
    		TextView tv = (TextView)convertView.findViewById(R.id.title);
    		tv.setText(ya.getName());
    		
    		TextView descriptionView = (TextView)convertView.findViewById(R.id.description);
    		descriptionView.setText(ya.getSummary());
    		
    		ImageView imageField = (ImageView)convertView.findViewById(R.id.icon);
    		imageField.setVisibility(View.VISIBLE);
    		// The logo shows until Glide's request replaces it, so a recycled row does not keep
    		// the previous album's picture.
    		imageField.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
    		
    		// The album's first photo stands for it.
    		String url = "http://www.appsite.example/display/viewimage_youshoot_photo.php?appID=" + Common.APPLICATION_ID + "&v=0&catID=" + ya.getId() + "&maxwidth=200&photoNUM=0";
    		Glide.with(main).load(url).into(imageField);
    		
    		ImageView disclosure = (ImageView)convertView.findViewById(R.id.nav_disclosure);
    		// Reads the color attribute of the listDisclosure style, falling back to black, and
    		// tints the disclosure arrow with it; a layout without an arrow drawable is left
    		// untinted.
    		TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure,new int[]{android.R.attr.color});
    		Drawable d=disclosure.getDrawable();
    		if (d!=null)
    			d.setColorFilter(ta.getColor(0, Color.BLACK), PorterDuff.Mode.SRC_ATOP);
    	} else if (listThing instanceof ListElement){
    		// ListElement rows ignore convertView and build a new view on every call.
    		convertView = ((ListElement)listThing).create(this, parent);
    	}
		return convertView;
	}

	@Override
	public void itemSelected(int position) {
		// Album positions map to albums; the album's id and name reach the photo album fragment
		// through its arguments as "albumid" and "title".
		YouShootAlbum ya = (YouShootAlbum)getItem(position);
		if (ya != null){
			YouShootPhotoAlbumFragment fragment = new YouShootPhotoAlbumFragment();
			final Bundle args = new Bundle();
			args.putInt("albumid", ya.getId());
			args.putString("title", ya.getName());
			fragment.setArguments(args);
			
	        FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
	        fragmentManager.beginTransaction()
			.replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}	
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		// Returns false when cached albums were reported right away, and true when a refresh was
		// started with the notifier instead.
		if (DataVault.hasYouShootAlbums()){
			fragment.dataSetChanged("youshootalbums");
			return false;
		} else {
			DataVault.refreshYouShootAlbums(fragment);
			return true;
		}
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
		DataVault.refreshYouShootAlbums(fragment);
	}

	@Override
	public void refreshComplete() {
		// Clearing before re-adding keeps repeated refreshes from duplicating the albums or the
		// link row.
		this.clear();
		this.addAll(DataVault.getYouShootAlbumList());
		// the user's own uploads, and the way to upload one
		ListBoldLink ll = new ListBoldLink();
		ll.text = DataVault.translateString("My Photos");
		// With this adapter as the link's handler, a tap on the link row calls linkSelected below.
		ll.handler = this;
		this.add(ll);
		this.notifyDataSetChanged();
	}

	@Override
	public void linkSelected(Object object) {
		// The linkRecord argument is not used; the fragment is told only its title and the
		// "myphotos" type.
		ListFragment fragment = new ListFragment();
		Bundle args = new Bundle();
		args.putString("title", DataVault.translateString("My Photos"));
		args.putString("type", "myphotos");
		fragment.setArguments(args);
		MainActivity.TheMainActivity.getSupportFragmentManager().beginTransaction()
		.replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
	
	@Override
	public String getListTitle(){return "You Shoot";}
	
	@Override
	public void onImageChosen(Uri imageUri){}
}
