/*
 * Shows the photos of one album in a grid, with the album looked up by the "albumid" argument.
 * Tapping a cell opens YouShootPhotoAlbumFragment at that photo's position in place of this
 * fragment and adds the change to the back stack. If the lookup returns null, the action bar title
 * is left as it was.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.fragments.adapters.YouShootGalleryAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class YouShootGalleryFragment extends MetaFragment implements AdapterView.OnItemClickListener {

    private GridView grid;
    /**
     * Set once in onCreate. onCreateView hands it to the adapter, and onItemClick reads its id.
     */
    private YouShootAlbum album;
    private final String TAG = "YouShootGalleryFragment";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt gives 0 when the argument is absent, so a missing id looks up album 0.
        int albumID = getArguments().getInt("albumid");
        album = DataVault.getYouShootAlbum(albumID);
        if (album != null) getActivity().getActionBar().setTitle(album.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo_gallery,container, false); 
        grid = (GridView) v.findViewById(R.id.gallery_grid);
        grid.setAdapter(new YouShootGalleryAdapter(this.getContext(),album));
        grid.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	Log.d(TAG, "Clicked on item " + position);
    	
    	Fragment fragment = new YouShootPhotoAlbumFragment();
    	Bundle args = new Bundle();
		// These are the two keys YouShootPhotoAlbumFragment reads in onCreate. The grid position
		// becomes its starting page.
		args.putInt("albumid", album.getId());
		args.putInt("start", position);
		fragment.setArguments(args);
	
    	FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
		// Because of addToBackStack, Back returns to this grid instead of leaving the screen.
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }
    
    @Override
	public void onStart() {
		super.onStart();
		MainActivity.TheMainActivity.sendViewItemAnalytics("You Shoot Gallery",null);
	}
   
}
