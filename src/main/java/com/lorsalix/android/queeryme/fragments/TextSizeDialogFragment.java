/*
 * Builds a single-choice list from the SIZES and NAMES arrays, which are paired by index, and
 * reports a pick by its size value.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorsalix.android.queeryme.data.DataVault;

/**
 * Lets the user pick the base text size; the choice goes to myParent, which stores it under
 * Common.FONT_SIZE and redraws.
 */
public class TextSizeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * SIZES and NAMES must stay the same length, because onClick maps the chosen row index back
	 * into SIZES.
	 */
	private static final int[] SIZES = {12, 14, 16, 20, 24};
	private static final String[] NAMES = {"Smallest", "Small", "Normal", "Large", "Largest"};

	public TextSizeInterface myParent;
	public int currentFontSize = 16;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] names = new String[NAMES.length];
		int checked = -1;
		for (int i = 0; i < SIZES.length; i++) {
			names[i] = DataVault.translateString(NAMES[i]);
			// A currentFontSize that is not in SIZES leaves checked at -1, so no row starts
			// ticked. For example, 16 ticks Normal and 18 ticks none.
			if (SIZES[i] == currentFontSize) checked = i;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(DataVault.translateString("Text Size"));
		builder.setSingleChoiceItems(names, checked, this);
		builder.setNegativeButton(DataVault.translateString("Cancel"), null);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A tap on a row both applies the size and closes the dialog. Without myParent the pick is
		// dropped.
		if (myParent != null) myParent.changeBaseTextSize(SIZES[which]);
		dismiss();
	}
}
