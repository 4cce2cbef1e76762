package com.lorsalix.android.queeryme.fragments.list_elements;

/**
 * A link row in bold, for an action of the screen (e.g. "Upload photo").
 */
public class ListBoldLink extends ListLink {

	/**
	 * Only the bold style differs. As in ListLink, the row is a link only when a handler is set.
	 */
	@Override
	protected boolean isBold() {
		return true;
	}
}
