/*
 * Plain mutable record for one element placed on a publication page: its display type, bounds, the
 * layout showing it and its source component.
 */
package com.lorsalix.android.queeryme.fragments;

import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.data.PageComponent;

// Convenience class storing each page element of a publication.
public class PublicationPageComponent {
	
	public static enum ComponentType {HIDDEN,SCROLL,OVERLAY,WEB};
	
	public ComponentType type;

	public int x;
	public int y;
	public int width;
	public int height;
	
	public RelativeLayout layout;

	/**
	 * Null until some caller assigns a popup layout.
	 */
	public RelativeLayout popup = null;
	
	public PageComponent parent;

}
