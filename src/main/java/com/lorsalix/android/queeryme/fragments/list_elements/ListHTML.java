/*
 * Renders the HTML in text as styled text at 15sp in a padded row. LinkMovementMethod makes the
 * link spans respond to taps, while the row itself has no click listener.
 */
package com.lorsalix.android.queeryme.fragments.list_elements;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A description given as HTML; its links can be tapped.
 */
public class ListHTML extends ListElement {
	public String text;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		LinearLayout row = newRow(adapter.getContext());
		TextView tv = addText(row, Html.fromHtml(text), 15, false);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return row;
	}
}
