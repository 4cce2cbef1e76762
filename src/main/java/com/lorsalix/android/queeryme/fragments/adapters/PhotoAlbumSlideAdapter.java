/*
 * Pages through the photos of one album and inserts an ad page at every adFrequency-th position
 * when DataVault has ads turned on. The constructor fixes the album, the frequency and the total
 * page count. getItem tells ad positions apart from photo positions and maps each photo position
 * back to the photo's index in the album.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.PhotoAlbum;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.fragments.PhotoAlbumAdFragment;
import com.lorsalix.android.queeryme.fragments.PhotoFragment;

public class PhotoAlbumSlideAdapter extends FragmentStatePagerAdapter{

	private static final String TAG = "PhotoAlbumSlideAdapter";
	private PhotoAlbum album;
	private int adFrequency = 0;
	private int numAds = 0;
	
	public PhotoAlbumSlideAdapter(Database db, int albumID, FragmentManager fm) {
		super(fm);
		album = DataVault.getPhotoAlbum(albumID);
		
		if (DataVault.useAds()){
			adFrequency = DataVault.getAdFrequency();
		}	
		
		// An adFrequency of zero turns ads off and avoids dividing by zero; one ad follows each
		// adFrequency-1 photos, so 10 photos at frequency 4 give 3 ad pages and 13 pages in all.
		if (adFrequency > 0)
			numAds = album.getNumPhotos() / (adFrequency - 1);
		
	}	
	
	public String getAlbumTitle(){
		return album.getTitle();
	}

	@Override
    public Fragment getItem(int position) {
		Fragment fragment;
		// With frequency 4, positions 3, 7 and 11 satisfy (position+1)%4==0, so they become ad
		// pages.
		if (adFrequency > 0 && (position + 1) % adFrequency == 0){
			fragment = new PhotoAlbumAdFragment();
		} else {		
			PhotoFragment pf = new PhotoFragment();
			pf.setMyAlbum(album.getId());
			//adjust for ads
			if (adFrequency > 0) position -= position / adFrequency;
			pf.setMyIndex(position);
			fragment = pf;
			Log.e(TAG, "Loading photo#" + position);
		}
		return fragment;
    }

	@Override
    public int getCount() {
        // Photos plus ad pages, for example 10 + 3 = 13.
        return album.getNumPhotos() + numAds;
    }

}
