package com.lorsalix.android.queeryme.fragments.list_elements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;

/**
 * One row of a detail screen. The adapter's getView asks the row for a new view each time; a row
 * that links somewhere handles its own taps.
 */
public abstract class ListElement {

	/**
	 * Called for every getView, so each call must return a new view.
	 */
	public abstract View create(ArrayAdapter<?> adapter, ViewGroup parent);

	/** A vertical, padded row to put the row's texts in. */
	protected static LinearLayout newRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		// 12dp at the sides and half that at top and bottom. At density 2 this is 24 px and 12 px.
		int pad = dp(context, 12);
		row.setPadding(pad, pad / 2, pad, pad / 2);
		row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	/** Adds a line of text of the given size (sp) to the row; a null text adds nothing. */
	protected static TextView addText(LinearLayout row, CharSequence text, float sizeSp, boolean bold) {
		// Callers that use the returned view must check for null, as ListLink does.
		if (text == null) {
			return null;
		}
		TextView tv = new TextView(row.getContext());
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		if (bold) {
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		}
		row.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	protected static int accentColor() {
		return Color.rgb(Common.ACCENT_COLOR_R, Common.ACCENT_COLOR_G, Common.ACCENT_COLOR_B);
	}

	protected static int dp(Context context, int dp) {
		// Truncates, so 12dp at density 1.5 gives 18 px, and 1dp at density 0.75 gives 0.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
}
