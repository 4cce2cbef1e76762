package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A label over a text. With a handler the text is shown as a link and a tap hands linkRecord to
 * the handler; without one it is plain information (e.g. a business's custom field).
 */
public class ListLink extends ListElement {
	public String label;
	public String text;
	public Object linkRecord;
	public LinkHandler handler;

	@Override
	public View create(ArrayAdapter<?> adapter, ViewGroup parent) {
		final Context context = adapter.getContext();
		LinearLayout row = newRow(context);
		// The label is small (12sp) above the 16sp text. A null label adds no line.
		addText(row, label, 12, false);
		TextView tv = addText(row, getText(), 16, isBold());
		if (isLink()) {
			// tv is null when getText() is null, yet the row still takes taps.
			if (tv != null) {
				tv.setTextColor(accentColor());
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(context);
				}
			});
		}
		return row;
	}

	protected CharSequence getText() {
		return text;
	}

	protected boolean isBold() {
		return false;
	}

	protected boolean isLink() {
		// Subclasses that open things themselves return true here without a handler.
		return handler != null;
	}

	/** What a tap does. */
	protected void open(Context context) {
		// Reached only through isLink(). A subclass that returns true without a handler must
		// override this.
		handler.linkSelected(linkRecord);
	}
}
