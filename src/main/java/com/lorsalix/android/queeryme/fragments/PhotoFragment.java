/*
 * Shows one zoomable photo of an album, fitted to the screen. The pager adapter sets the album and
 * photo index through the setters before the view exists, and both values are saved and restored
 * so a recreated page loads the same image. The image address is built from the application id,
 * the album id and the photo index, and Glide loads it into the view.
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

public class PhotoFragment extends Fragment 
{

	private final String TAG = "PhotoFragment";
	private int mIndex;
	private int mAlbum;
	
	/**
	 * Must be called before onCreateView, which builds the image address from it.
	 */
	public void setMyIndex(int i)
	{
		mIndex=i;
	}

	public void setMyAlbum(int i)
	{
		mAlbum=i;
	}

	private ImageViewTouch mImageView;

	public PhotoFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A recreated fragment has not had its setters called, so both values are read back here.
		if (savedInstanceState != null)
		{
			mAlbum=savedInstanceState.getInt("album");
			mIndex=savedInstanceState.getInt("index");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo, container, false);
		
		mImageView=(ImageViewTouch)v.findViewById(R.id.image);
		// The photo starts scaled to fit the screen; zooming is left to the view.
		mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		
		String url="http://www.appsite.example/display/viewimage_photoalbum_photo.php?appID="+Common.APPLICATION_ID+"&storyID="+mAlbum+"&photoNUM="+mIndex;
		Glide.with(getActivity()).load(url).into(mImageView);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// The keys must match the ones read in onCreate.
		savedInstanceState.putInt("album", mAlbum);
		savedInstanceState.putInt("index", mIndex);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

}
