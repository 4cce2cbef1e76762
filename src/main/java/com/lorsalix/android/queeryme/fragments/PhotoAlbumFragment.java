/*
 * Pages through the photos of one album with a ViewPager and a text counter. onCreate reads the
 * album id and start index from the arguments and, when ads are on, moves the start index past the
 * ad pages inserted before it. startPage always holds the last selected page, so onResume can
 * return to it. A menu action swaps this screen for the album's grid gallery, keeping this one on
 * the back stack.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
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
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.fragments.adapters.PhotoAlbumSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.DepthPageTransformer;

public class PhotoAlbumFragment extends MetaFragment implements ViewPager.OnPageChangeListener
{

	private TextView mText;
	private ViewPager mPager;
	private PhotoAlbumSlideAdapter mPagerAdapter;
	private Database mDb;
	private final String TAG = "PhotoAlbumFragment";
	private int mAlbum;
	private int startPage=0;

	public PhotoAlbumFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	
	    // The database singleton is fetched with the application context, not the activity.
	    mDb = Database.getSingleton(getActivity().getApplicationContext());
	    mAlbum=getArguments().getInt("albumid");
	    startPage=getArguments().getInt("start");
		if (DataVault.useAds())
		{
			// The shift assumes one ad page after every adFrequency-1 photos, so adFrequency must
			// be above 1. Example: adFrequency 5 and photo index 9 give 9 + 9/4 = 11.
			int adFrequency=DataVault.getAdFrequency();
			Log.e(TAG,"Freq:"+adFrequency+", sp="+startPage);
			// Shift the start page past the ad pages inserted before it
			startPage+=((startPage)/(adFrequency-1));
		}
		mPagerAdapter=new PhotoAlbumSlideAdapter(mDb, mAlbum, getChildFragmentManager());
		setHasOptionsMenu(true);
		// The title comes from the adapter, so the adapter must be built first.
		getActivity().getActionBar().setTitle(mPagerAdapter.getAlbumTitle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo_album, container, false);

		mPager = (ViewPager) v.findViewById(R.id.pager);
		mPager.setPageTransformer(true, new DepthPageTransformer());
		mPager.setAdapter(mPagerAdapter);

		mText = (TextView) v.findViewById(R.id.detailText);

		mPager.setOnPageChangeListener(this);

		mPager.setCurrentItem(startPage);
		// Called directly so the counter and startPage are set even when the pager reports no
		// selection.
		onPageSelected(startPage);

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		mPager.invalidate();
		
		// Reapplies startPage, which onPageSelected has kept up to date.
		mPager.setCurrentItem(startPage);
		onPageSelected(startPage);
		MainActivity.TheMainActivity.sendViewItemAnalytics("Photo Album", null);
	}

	public void onPageScrollStateChanged(int state)
	{
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	public void onPageSelected(int pos)
	{
		startPage=pos;
	    // The counter is one-based and its total counts ad pages too: position 0 of 12 pages reads
	    // "1 / 12".
	    mText.setText((pos+1) + " / " + mPagerAdapter.getCount());
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	inflater.inflate(R.menu.photo_album_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		// Handle presses on the action bar items
        if (item.getItemId() == R.id.action_view_gallery)
		{
			Log.v(TAG,"Going to gallery!");

			// Switch to the gallery view of this album
			PhotoGalleryFragment fragment = new PhotoGalleryFragment();
			// Pass the album to show
			Bundle args = new Bundle();
			args.putInt("albumid", mAlbum);
			fragment.setArguments(args);
			FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment)
					.addToBackStack(null)
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
							.commit();
        }
        // Every menu item is reported as handled, not only the gallery action.
        return true;
    }

}
