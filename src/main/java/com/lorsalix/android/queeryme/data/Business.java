/*
 * Models one business listing from the current cursor row, and during construction loads its
 * custom field values with a second query. Address parts are kept separately and joined on demand:
 * getFullAddress builds a multi-line form and getFullLocation a single line. The constructor calls
 * Database.getSingleton with MainActivity.TheMainActivity, so that activity reference must be set
 * before any Business is built.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class Business {
	private int id;
	private String name;
	private String featured;
	private String summary;
	private String description;
	private String alpha;
	private String address1;
	private String address2;
	private String city;
	private String region;
	private String zip;
	private String phone;
	private String email;
	private String website;
	private double latitude;
	private double longitude;
	private int categoryID;
	private int cityID;
	private int locationID;
	private String photo;
	private boolean hasPhoto;
	/**
	 * Maps field_id to value for this business. It is filled once in the constructor, and
	 * getCustomFields returns this same instance, so any change a caller makes shows up here.
	 */
	private Map<Integer,String> customFields;
	
	public Business(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		featured = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("featured")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		// The literal text "null" becomes an empty string for summary only; other fields keep such
		// text as read.
		if (summary.equals("null"))
			summary = "";
		alpha = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("alpha")));
		description = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("description")));
		address1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("address1")));
		address2 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("address2")));
		city = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("city")));
		region = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("region")));
		zip = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("zip")));
		phone = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("phone")));
		email = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("email")));
		website = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("url")));
		// Read as a float and widened to double, so the stored precision is that of a float.
		latitude = c.getFloat(c.getColumnIndex("latitude"));
		longitude = c.getFloat(c.getColumnIndex("longitude"));
		cityID = c.getInt(c.getColumnIndex("city_id"));
		locationID = c.getInt(c.getColumnIndex("location_id"));
		photo = c.getString(c.getColumnIndex("photo"));
		// Only the exact text "1" marks the business as having a photo.
		if (photo.equals("1")) {
			hasPhoto = true;
		} else {
			hasPhoto = false;
		}

		customFields = new HashMap<Integer,String>();
		String query = "SELECT * FROM BusinessCustomFieldMatrix WHERE business_id = ?";
		Database db = Database.getSingleton(MainActivity.TheMainActivity); 
		// The business id is bound as a string parameter. One extra query runs for every Business
		// constructed.
		Cursor cf = db.mDb.rawQuery(query, new String[] { "" + id } );
		while (cf.moveToNext()) {
			Integer i = new Integer(cf.getInt(cf.getColumnIndex("field_id")));
			String s = cf.getString(cf.getColumnIndex("value"));
			// If the matrix holds two rows with the same field_id, the later row replaces the
			// earlier one in the map.
			customFields.put(i, s);
		}
		// Closed here because this cursor is local to the constructor; the outer cursor c is left
		// open for the caller.
		cf.close();
	}
	
	/**
	 * Each part is added only if Utils.isValidString accepts it. Address lines end with a newline,
	 * and city and region end with a space. With only address1 A, city C and zip Z valid, the
	 * result is "A\nC Z"; with no valid part it is empty.
	 */
	public String getFullAddress() {
		String address = "";
		if (Utils.isValidString(address1))
			address += address1 + "\n";
		if (Utils.isValidString(address2))
			address += address2 + "\n";
		if (Utils.isValidString(city))
			address += city + " ";
		if (Utils.isValidString(region))
			address += region + " ";
		if (Utils.isValidString(zip))
			address += zip;
		return address;
	}
	
	/**
	 * Starts from address1 as it is, then appends each remaining part that is non-empty and not
	 * the text "null". With all parts present, A, B, C, R and Z give "A, B" then "A, B C, " then
	 * "A, B C, R " and finally "A, B C, R Z".
	 */
	public String getFullLocation() {
		String loc = address1;
		if (address2.length() > 0 && address2.equals("null") == false)
			loc += ", " + address2;
		if (city.length() > 0 && city.equals("null") == false)
			loc += " " + city + ", ";
		if (region.length() > 0 && region.equals("null") == false)
			loc += region + " ";
		if (zip.length() > 0 && zip.equals("null") == false)
			loc += zip;
		return loc;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFeatured() {
		return featured;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}
	
	public String getAlpha() {
		return alpha;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public String getZip() {
		return zip;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsite() {
		return website;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public int getCityID() {
		return cityID;
	}

	public int getLocationID() {
		return locationID;
	}

	public boolean hasPhoto() {
		return hasPhoto;
	}
	
	public Map<Integer,String> getCustomFields() {
		return customFields;
	}
}
