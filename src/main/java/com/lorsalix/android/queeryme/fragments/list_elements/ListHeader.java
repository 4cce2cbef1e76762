/*
 * Draws a section heading by inflating the shared header layout on every call and putting
 * headerTitle into its category text view.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;

/**
 * A section heading of a list, in the lists' header layout.
 */
public class ListHeader extends ListElement {
	public String headerTitle;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		// The view is inflated against the parent but not attached, so the list adds it itself
		// with the layout's params.
		View v = LayoutInflater.from(adapter.getContext()).inflate(R.layout.list_item_header, parent, false);
		TextView tv = (TextView) v.findViewById(R.id.category);
		tv.setText(headerTitle);
		return v;
	}
}
