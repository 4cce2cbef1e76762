package com.lorsalix.android.queeryme.fragments;

/**
 * Implemented by the screens whose text size TextSizeDialogFragment changes.
 */
public interface TextSizeInterface {
	/**
	 * Receives one of the sizes the dialog offers, 12 to 24.
	 */
	public void changeBaseTextSize(int textSize);
}
