package com.lorsalix.android.queeryme.fragments.list_elements;

/**
 * A linked row of two lines under its label: where (line1) and when (line2) a movie plays.
 */
public class ListScreening extends ListLink {
	public String line1;
	public String line2;

	@Override
	protected CharSequence getText() {
		// line1 stays unset when the screening has no known place
		return line1 != null ? line1 + "\n" + line2 : line2;
	}
}
