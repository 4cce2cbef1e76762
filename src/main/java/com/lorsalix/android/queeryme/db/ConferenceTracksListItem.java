/*
 * Data holder for one track row: its id and the name shown in the list.
 */
package com.lorsalix.android.queeryme.db;

public class ConferenceTracksListItem {
	public int id;
	public String name;
	
	public ConferenceTracksListItem(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
