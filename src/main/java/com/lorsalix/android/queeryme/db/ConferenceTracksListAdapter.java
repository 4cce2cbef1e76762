/*
 * Shows each ConferenceTracksListItem as a conference_track_list_item row holding only the track
 * name, with the disclosure arrow tinted by the color from the tracksListDisclosure style. Each
 * call inflates a new row and ignores convertView.
 */
package com.lorsalix.android.queeryme.db;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;

import java.util.List;

public class ConferenceTracksListAdapter extends ArrayAdapter<ConferenceTracksListItem> {

	Context mContext;
	
	public ConferenceTracksListAdapter(Context c, List<ConferenceTracksListItem> objects) {
		// Resource 0 is never used, because getView inflates its own layout.
		super(c, 0, objects);
		this.mContext = c;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConferenceTracksListItem item = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.conference_track_list_item, parent, false);
 
		TextView titleField = (TextView) v.findViewById(R.id.title);
		
		titleField.setText(item.name);

        ImageView disclosure = (ImageView)v.findViewById(R.id.nav_disclosure);
   	    int[] attrs = {android.R.attr.color};
        // Reads android:color from the style, and getColor returns black when the attribute is
        // absent.
        TypedArray ta = mContext.obtainStyledAttributes(R.style.tracksListDisclosure, attrs);
        int iconcolor = ta.getColor(0, Color.BLACK);
   	    Drawable d = disclosure.getDrawable();
   	    // The tint is applied only when the arrow view has a drawable, and SRC_ATOP keeps the
   	    // arrow's shape.
   	    if (d != null) {d.setColorFilter(iconcolor, PorterDuff.Mode.SRC_ATOP);}
           
        
        
		return v;
	}
}
