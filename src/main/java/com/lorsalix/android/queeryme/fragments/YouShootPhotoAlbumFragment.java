/*
 * Pages through one album's photos with a pager, showing a "position / count" caption. The album
 * and starting page come from the "albumid" and "start" arguments. The adapter is built in
 * onCreate on the child fragment manager and attached to the pager in onCreateView. A menu action
 * replaces this fragment with the grid for the same album.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.adapters.YouShootAlbumSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.DepthPageTransformer;

public class YouShootPhotoAlbumFragment extends MetaFragment implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private YouShootAlbumSlideAdapter mPagerAdapter;
    private int mAlbum;
    private TextView mText;
    private final String TAG = "YouShootPhotoAlbum";
    /**
     * This is read from arguments in onCreate and applied in onCreateView after the adapter is
     * attached.
     */
    private int startPage = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlbum = getArguments().getInt("albumid");
        // When "start" is absent, as in the Bundle the gallery menu builds, getInt gives 0 and the
        // first photo is shown.
        startPage = getArguments().getInt("start");
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mPagerAdapter = new YouShootAlbumSlideAdapter(mAlbum,getChildFragmentManager());
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        getActivity().getActionBar().setTitle(mPagerAdapter.getAlbumTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo_album,container, false); 
        mPager = (ViewPager) v.findViewById(R.id.pager);
        // The first argument asks for reverse drawing order of pages while the transformer
        // animates them.
        mPager.setPageTransformer(true, new DepthPageTransformer());
        mPager.setAdapter(mPagerAdapter);
        mText = (TextView) v.findViewById(R.id.detailText);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(startPage);
        // This is called directly so the caption is filled even when setCurrentItem changes
        // nothing, as when startPage is 0.
        onPageSelected(startPage);
        return v;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		MainActivity.TheMainActivity.sendViewItemAnalytics("You Shoot Album",null);
    }
    
    public void onPageScrollStateChanged(int state) {}
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    public void onPageSelected(int pos) {
    	// Positions start at 0, so the first of 12 photos reads "1 / 12".
    	mText.setText((pos+1) + " / " + mPagerAdapter.getCount());
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
    	inflater.inflate(R.menu.photo_album_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == R.id.action_view_gallery) {
    		Log.v(TAG,"Going to gallery!");
    		Fragment fragment = new YouShootGalleryFragment();    		
    		
        	Bundle args = new Bundle();
    		args.putInt("albumid", mAlbum);
    		fragment.setArguments(args);
    		
        	FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
    		// The gallery is added to the back stack, so Back returns to the pager.
    		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    	}
    	return true;
    }

}
