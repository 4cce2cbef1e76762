/*
 * Grid adapter that shows an album's photos as square thumbnails, one cell for each photo number
 * from 0 to the album's count minus one. Each cell is a fresh ImageView sized from the
 * thumbnail_size dimension, and Glide fetches its image by album id and position. Items carry no
 * objects or ids, so a click can only be resolved by its position.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.screens.MainActivity;

/**
 * Thumbnail grid of a You Shoot album; positions are used directly as photo numbers.
 */
public class YouShootGalleryAdapter extends BaseAdapter {
	 
    private Context context;
    private YouShootAlbum album;
 
    public YouShootGalleryAdapter(Context context, YouShootAlbum album) {
        this.context = context;
        this.album = album;
    }
 
    @Override
    public int getCount() {
        return album.getCount();
    }
 
    @Override
    public Object getItem(int position) {
        // There are no item objects; callers use the position itself as the photo number.
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call builds a new cell.
        ImageView imageView = new ImageView(context);
        int size = (int)MainActivity.TheMainActivity.getResources().getDimension(R.dimen.thumbnail_size);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The padding is 5 raw pixels on each side, not dp.
        imageView.setPadding(5, 5, 5, 5);
        
        // The request asks for a photo at most as wide as the cell.
        String url = "http://www.appsite.example/display/viewimage_youshoot_photo.php?appID=" + Common.APPLICATION_ID + "&v=0&catID=" + album.getId() + "&maxwidth=" + size + "&photoNUM=" + position;
        Glide.with(context).load(url).into(imageView);

        return imageView;
    }
 
}
