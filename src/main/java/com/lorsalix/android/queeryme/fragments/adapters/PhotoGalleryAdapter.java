/*
 * Supplies a grid of square thumbnails, one for each photo in an album. The cell count comes from
 * the album's photo count, and each cell is a new ImageView whose image Glide loads from a URL
 * built from the album ID and the cell's position. Because getItem returns null and getItemId
 * returns 0, callers can identify a cell only by its position.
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
import com.lorsalix.android.queeryme.data.PhotoAlbum;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class PhotoGalleryAdapter extends BaseAdapter {
	 
    private Context context;
    private PhotoAlbum album;
 
    public PhotoGalleryAdapter(Context context, PhotoAlbum album) {
        this.context = context;
        this.album = album;
    }
 
    @Override
    public int getCount() {
        return album.getNumPhotos();
    }
 
    @Override
    public Object getItem(int position) {
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        // getDimension gives pixels, truncated here to an int. The same size sets both the cell
        // layout and the image's maximum width and height in the URL.
        int size = (int)MainActivity.TheMainActivity.getResources().getDimension(R.dimen.thumbnail_size);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Five pixels of padding on each side, inside the square cell.
        imageView.setPadding(5, 5, 5, 5);
        
        // photoNUM is the grid position itself, so the photos are requested with zero-based
        // numbers.
        String url = "http://www.gallery-host.example/display/viewimage_photoalbum_photo.php?appID=" + Common.APPLICATION_ID + "&storyID=" + album.getId() + "&photoNUM=" + position + "&maxwidth=" + size + "&maxheight=" + size + "&qu=25";
        Glide.with(context).load(url).into(imageView);

        return imageView;
    }
 
}
