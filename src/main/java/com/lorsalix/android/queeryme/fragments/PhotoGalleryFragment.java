/*
 * Shows an album's photos as a grid of thumbnails. onCreate looks the album up in DataVault by the
 * "albumid" argument and sets the action bar title when it is found. Tapping a cell opens
 * PhotoAlbumFragment at that photo, replacing this screen and adding it to the back stack so Back
 * returns to the grid. Each time the fragment starts, it reports a "Photo Gallery" view to
 * analytics through the main activity.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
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
import com.lorsalix.android.queeryme.data.PhotoAlbum;
import com.lorsalix.android.queeryme.fragments.adapters.PhotoGalleryAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class PhotoGalleryFragment extends MetaFragment implements AdapterView.OnItemClickListener
{

	private final String TAG = "PhotoGalleryFragment";
	private GridView grid;
	private PhotoAlbum album;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int albumID=getArguments().getInt("albumid");
		album=DataVault.getPhotoAlbum(albumID);
		// An unknown id leaves the title unchanged and passes a null album to the adapter.
		if (album != null)
			getActivity().getActionBar().setTitle(album.getTitle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo_gallery, container, false);
		grid=(GridView) v.findViewById(R.id.gallery_grid);
		grid.setAdapter(new PhotoGalleryAdapter(getContext(), album));
		grid.setOnItemClickListener(this);
		return v;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
			Log.d(TAG,"Clicked on item "+position);
		
			// Open the album pager at the clicked photo
			PhotoAlbumFragment fragment = new PhotoAlbumFragment();

			// Pass the album and start position
			Bundle args = new Bundle();
			args.putInt("albumid", album.getId());
			// The grid position is the photo index without ad pages; PhotoAlbumFragment shifts it
			// past the ad pages itself.
			args.putInt("start", position);
			fragment.setArguments(args);
			FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack(null)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		MainActivity.TheMainActivity.sendViewItemAnalytics("Photo Gallery", null);
	}

}
