/*
 * Backs a ViewPager with one YouShootPhotoFragment per photo of an album, which is looked up once
 * in DataVault by id when the adapter is built. Each page is given the album id and its own
 * position, so page n shows photo n. The page count is the album's photo count.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.fragments.YouShootPhotoFragment;

/**
 * Pager over a You Shoot album's photos, one page per photo.
 */
public class YouShootAlbumSlideAdapter extends FragmentStatePagerAdapter{

	private static final String TAG = "YouShootAlbumSlideAdapter";
	private YouShootAlbum album;
	
	public YouShootAlbumSlideAdapter(int albumID, FragmentManager fm) {
		super(fm);
		album = DataVault.getYouShootAlbum(albumID);
	}	
	
	public String getAlbumTitle(){
		return album.getName();
	}

	@Override
    public Fragment getItem(int position) {
		// A new fragment is made on each call; FragmentStatePagerAdapter saves and destroys pages
		// as they leave the window.
		YouShootPhotoFragment pf = new YouShootPhotoFragment();
		pf.setMyAlbum(album.getId());
		pf.setMyIndex(position);
		Log.e(TAG, "Loading photo#" + position);
		return pf;
    }

	@Override
    public int getCount() {
        return album.getCount();
    }

}
