/*
 * Holds one city read from a cursor row: its id, its name passed through Utils.escapeEdgeHTML, and
 * its latitude and longitude.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * The no-argument constructor is the empty city: id 0 and no name.
 */
public class City {
	private int id = 0;
	private String name;
	private double latitude, longitude;

	public City() { }

	public City(Cursor c) {
		// Columns are looked up by name, so their order in the query does not matter.
		// getColumnIndex gives -1 when a column is absent.
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		latitude = c.getDouble(c.getColumnIndex("latitude"));
		longitude = c.getDouble(c.getColumnIndex("longitude"));
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
