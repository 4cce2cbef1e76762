/*
 * Builds navigation drawer rows, using the subitem layout for items that have a parent and the
 * main item layout for the rest. Each row shows the item name, an icon loaded from the remote tab
 * bar image folder when the item names an icon file, and a disclosure arrow found by drawable
 * name, which is blanked for items with children. One icon color is read from the menuIcon style
 * in the constructor and applied to each row's icon view. The context must be an Activity, because
 * getView takes its layout inflater from one.
 */
package com.lorsalix.android.queeryme.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

	  Context context;
	  List<DrawerItem> drawerItemList;
	  int layoutResID;
	  /**
	   * Read once in the constructor, so getView does not look up the style for every row.
	   */
	  int iconColor;
	  private static final String TAG = "DrawerAdapter";
	  
	  public DrawerAdapter(Context context, int layoutResourceID,
	    List<DrawerItem> listItems) {
	   // The layout id is passed on to the superclass, but getView chooses its own layouts by
	   // parent.
	   super(context, layoutResourceID, listItems);
	   this.context = context;
	   this.drawerItemList = listItems;
	   this.layoutResID = layoutResourceID;
	   int[] attrs = {android.R.attr.color};
	   // Reads android:color from menuIcon, with black when the style leaves it unset, and
	   // recycles the array after the read.
	   TypedArray ta = context.obtainStyledAttributes(R.style.menuIcon, attrs);
	   iconColor = ta.getColor(0, Color.BLACK);
	   ta.recycle();
	  }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	   
	  View view;
	  DrawerItem di  = drawerItemList.get(position);
	  if (di.getParent() != null) {
		  // The context is cast to Activity to get its inflater, so an adapter built with any
		  // other kind of Context throws ClassCastException here.
		  view = ((Activity) context).getLayoutInflater().inflate(R.layout.drawer_list_subitem, parent, false);
	  } else {
	      view = ((Activity) context).getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
	  }
	  
	  TextView text = (TextView) view.findViewById(R.id.nav_item_text);
	  text.setText(di.getItemName());
	  
	  ImageView iv = (ImageView)view.findViewById(R.id.nav_item_icon);
	  
	  // The filter is set on the ImageView itself, so it also tints the image that Glide loads
	  // into the view later.
	  iv.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

	 	String icon_file = di.getIconFile();
	 	if (icon_file != null) {
	 		String imageURL = "http://www.studio-portal.example/cms/images/tabbar/" + icon_file;
	 		// Glide is tied to the main activity, not to this adapter's context.
	 		Glide.with(MainActivity.TheMainActivity).load(imageURL).into(iv);
	 	} else {
	 		((ImageView)view.findViewById(R.id.nav_item_icon)).setImageResource(android.R.color.transparent);
	 	}
	 	
		ImageView iv1 = (ImageView)view.findViewById(R.id.nav_disclosure);

	 	String icon_name = "ic_action_next_item";
	 	// The drawable is looked up by name at run time, and getIdentifier returns 0 when no such
	 	// resource exists, which skips the arrow setup.
	 	int resid = getResourceId(icon_name, "drawable", context.getPackageName());
	 	if (resid != 0) {
	 		PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
	 		Drawable icon = context.getResources().getDrawable(resid);
	 		icon.setColorFilter(iconColor, mode);
	 	    iv1.setImageDrawable(context.getResources().getDrawable(resid));
	 	}
	 	
	  // items with children show no disclosure arrow
	  if (di.hasChildren()) {
		  ((ImageView)view.findViewById(R.id.nav_disclosure)).setImageResource(android.R.color.transparent);
	  }
	  return view;
	 }
	 
	 /**
	  * Wraps Resources.getIdentifier. It returns the resource id, 0 when no resource matches, or
	  * -1 when the lookup throws.
	  */
	 public int getResourceId(String pVariableName, String pResourcename, String pPackageName)
	 {
	     try {
	         return context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
	     } catch (Exception e) {
	         e.printStackTrace();
	         return -1;
	     }
	 }
	 
}
