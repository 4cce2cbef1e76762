package com.lorsalix.android.queeryme.ui;

/**
 * One entry of a list's fast-scroll index: the section's label and the list position where it
 * starts.
 */
public class ListSection {
	public String section;
	/**
	 * The list position of the section's first item.
	 */
	public int index;

	public ListSection(String section, int index) {
		this.section = section;
		this.index = index;
	}
}
