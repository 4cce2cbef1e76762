/*
 * Data holder for one app row; id keys the icon request and androidID is the package id used for
 * the store link on tap.
 */
package com.lorsalix.android.queeryme.db;

public class AppsListItem {

	public int id;
	public String name;
	public String description;
	public String androidID;
	
	public AppsListItem(int id, String name, String description, String androidID) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.androidID = androidID;
	}
	
	
}
