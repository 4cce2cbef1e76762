/*
 * Shows one photo of an album, fetched by Glide into a zoomable view. The album and index come
 * from setMyAlbum and setMyIndex, which must be called before onCreateView builds the URL. Both
 * values are stored in onSaveInstanceState and read back in onCreate, so a recreated instance asks
 * for the same photo.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class YouShootPhotoFragment extends Fragment {
	
	/**
	 * Both are 0 until the setters run or saved state restores them.
	 */
	private int mAlbum, mIndex;
	private ImageViewTouch mImageView;
	private final String TAG = "PhotoFragment";
	/**
	 * This is picked once per instance and sent as the "fu" parameter. It is not saved, so a
	 * recreated instance gets a new value and a different URL.
	 */
	int randomFU = (int) (Math.random() * 10000); 
	
    public void setMyIndex(int index) {
    	mIndex = index;
    }
    
    public void setMyAlbum(int album) {
    	mAlbum = album;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        // Saved state exists only when the fragment is recreated, and then it overrides whatever
        // the setters gave.
        if (savedInstanceState != null) {
        	mAlbum = savedInstanceState.getInt("album");
        	mIndex = savedInstanceState.getInt("index");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo,container, false); 
        mImageView = (ImageViewTouch) v.findViewById(R.id.image);
        // FIT_TO_SCREEN starts the image scaled to fit the view before any zoom.
        mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
       
        // The album goes in as catID and the index as photoNUM, with the width capped at 600.
        String url = "http://www.appsite.example/display/viewimage_youshoot_photo.php?appID=" + Common.APPLICATION_ID + "&v=0&catID=" + mAlbum + "&maxwidth=600&&photoNUM=" + mIndex + "&fu=" + randomFU;
        // Glide.with(getActivity()) ties the request to the activity's lifecycle.
        Glide.with(getActivity()).load(url).into(mImageView);
        
        return v;
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// These keys must match the ones onCreate reads back.
    	savedInstanceState.putInt("album", mAlbum);
    	savedInstanceState.putInt("index", mIndex);
    	super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
}
