/*
 * Shows a list of maps, with each row holding the map's title and thumbnail, and opens a
 * MapFragment for the tapped map. The adapter keeps its own reference to the list given to the
 * constructor and reads rows from it by position. itemSelected goes through ArrayAdapter.getItem
 * on the same list.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Map;
import com.lorsalix.android.queeryme.fragments.MapFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;

public class MapListAdapter extends ArrayAdapter {

	private Context context;
	private int layoutResourceId;
	private ArrayList<Map> data = new ArrayList<Map>();
	
	public MapListAdapter(Context context, int layoutResourceId, ArrayList<Map> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused as they are, and only a null convertView is inflated from the
		// layout id given at construction.
		if(convertView == null)
	        convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		
		Map m = data.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.title);
		// Title and thumbnail views are optional; a layout that lacks either id simply skips that
		// field.
		if(tv != null)
			tv.setText(m.getTitle());
		ImageView thumb = (ImageView) convertView.findViewById(R.id.thumbnail);
		if(thumb != null){
			// A map with no thumbnail clears the image a reused row held.
			if(m.getThumbnail() != null)
				thumb.setImageBitmap(m.getThumbnail());
			else
				thumb.setImageDrawable(null);
		}
		return convertView;
	}

	public void itemSelected(int position){
		Map m = (Map) getItem(position);
		if(m != null){
			MapFragment fragment = new MapFragment();
	        Bundle args = new Bundle();
	        // The fragment receives only the map id and title, not the Map object itself.
	        args.putInt("map", m.getId());args.putString("title", m.getTitle());
	        fragment.setArguments(args);
	
	        FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		}
	}

}
