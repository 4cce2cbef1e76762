/*
 * Adapts a list of photo albums for a shared list screen. getView fills each row with the album's
 * title, formatted publish date, description and a server thumbnail, and itemSelected opens the
 * chosen album in a new fragment on the main activity's back stack. Data comes through DataVault:
 * loadItems either reports cached albums at once or starts a refresh, and refreshComplete then
 * replaces the adapter's contents with DataVault's album list. Most of the other interface hooks
 * return false or empty text, or do nothing, so this list shows no city bar, option toggle or hero
 * image, and never grows past one page.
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
import com.lorsalix.android.queeryme.data.PhotoAlbum;
import com.lorsalix.android.queeryme.fragments.PhotoAlbumFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.text.SimpleDateFormat;

public class PhotoAlbumListAdapter extends MetaAdapter implements PrideListAdapter{
	
	private final String TAG="PhotoAlbumListAdaptor";
	private Activity main;
	
	public PhotoAlbumListAdapter(Activity activity){
		super(activity);
		this.main=activity;
	}
	
	@Override
	public boolean showCityBar() {return false;}

	@Override
	public boolean showOption1() {return false;}

	@Override
	public String getOption1Text() {return "";}

	@Override
	public void option1Changed(boolean on) {}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object listThing = getItem(position);
		
		// A row whose item is not a PhotoAlbum is handed back exactly as it came in, without being
		// filled.
		if (listThing instanceof PhotoAlbum){
			PhotoAlbum pa = (PhotoAlbum)listThing;
    		// Inflates only when there is no recycled row, so every field below is set on each
    		// call to overwrite the previous album's values.
    		if (convertView == null){
    			convertView= LayoutInflater.from(getContext()).inflate(R.layout.list_item_photo_album, parent, false);
    		}
    		
    		TextView tv = (TextView)convertView.findViewById(R.id.title);
    		tv.setText(pa.getTitle());
    		
    		TextView dateView = (TextView)convertView.findViewById(R.id.date);
    		// Uses a short month name, a two-digit day and a four-digit year in the default
    		// locale.
    		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
    		dateView.setText(sdf.format(pa.getPubDate()));
    		
    		TextView descriptionView = (TextView)convertView.findViewById(R.id.description);
    		descriptionView.setText(pa.getDescription());
    		
    		ImageView imageField = (ImageView)convertView.findViewById(R.id.icon);
    		imageField.setVisibility(View.VISIBLE);
    		// The logo goes in first so a recycled row does not show the previous album's picture
    		// while Glide fetches this one and replaces it.
    		imageField.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
    		
    		// The query carries the application ID and the album ID, and caps the returned image
    		// at 200 pixels wide.
    		String url = "http://www.gallery-host.example/display/viewimage_story.php?appID=" + Common.APPLICATION_ID + "&id=" + pa.getId() + "&maxwidth=200";
    		Glide.with(main).load(url).into(imageField);
    		
    		ImageView disclosure = (ImageView)convertView.findViewById(R.id.nav_disclosure);
    		int[] attrs=new int[]{android.R.attr.color};
    		// Reads the colour attribute from the listDisclosure style, falling back to black when
    		// the style does not set it.
    		TypedArray ta = main.obtainStyledAttributes(R.style.listDisclosure,attrs);
    		int disclosureFilter = ta.getColor(0, Color.BLACK);
    		Drawable d=disclosure.getDrawable();
    		// SRC_ATOP keeps the arrow's shape and alpha and replaces only its colour.
    		if (d!=null)
    			d.setColorFilter(disclosureFilter, PorterDuff.Mode.SRC_ATOP);
    		
    		
    	}
		return convertView;
	}

	@Override
	public void itemSelected(int position) {
		PhotoAlbum pa = (PhotoAlbum)getItem(position);
		// A null item means there is nothing to open, so the tap is ignored.
		if (pa != null){
			PhotoAlbumFragment fragment = new PhotoAlbumFragment();
			final Bundle args = new Bundle();
			// The new fragment receives the album ID and title under these argument keys.
			args.putInt("albumid", pa.getId());
			args.putString("title", pa.getTitle());
			fragment.setArguments(args);
			
	        FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
	        // Swaps the fragment into content_frame and records the change on the back stack, so
	        // Back returns to this list.
	        fragmentManager.beginTransaction()
			.replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}	
	}

	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		// A false result means the data is already there. A true result means a refresh is under
		// way and the screen should show its loading state until the refresh completes.
		if (DataVault.hasPhotoAlbums()){
			fragment.dataSetChanged("photo_albums");
			//there is new data. show new data.
			return false;
		} else {
			//show a loading sign and call this function again when data has been loaded
			DataVault.refreshPhotoAlbums(fragment);
			return true;
		}
	}

	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
		DataVault.refreshPhotoAlbums(fragment);
	}

	@Override
	public void refreshComplete() {
		// Clearing first keeps a repeated refresh from appending a second copy of every album.
		this.clear();
		this.addAll(DataVault.getPhotoAlbumList());
		this.notifyDataSetChanged();
	}
	
	@Override
	public String getListTitle(){return "Photo Album List";}
	
	public boolean expandList(DataVault.DataSetNotifier fragment, int scrollPosition){
		return false;
	}
	
	@Override
	public boolean hasHero(){return false;}
	
	@Override
    public void loadHero(ImageView view, int width, int height){}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
    }
	
	@Override
	public void onImageChosen(Uri imageUri){}
}
