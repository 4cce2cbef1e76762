/*
 * Models one hotel from a cursor row that carries both hotel_id and business_id. Its name is not
 * read from the row; it is looked up lazily from the linked Business through DataVault.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Hotel {
	@SuppressWarnings("unused")
	private final String TAG = "Hotel";
	private int id;
	private int businessID;
	private String name;
	private String description;
	private String bookingURL;
	private String logo;
	private boolean hasLogo;
	private boolean hasImage;
	private String image;

	public Hotel(Cursor c, Cursor xlate) {
		// name starts as null so that getName knows the lookup has not yet succeeded.
		name = null;
		id = c.getInt(c.getColumnIndex("hotel_id"));
		businessID = c.getInt(c.getColumnIndex("business_id"));
		description = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("description")));
		bookingURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("booking_url")));
		logo = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("logo")));
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("photo")));
		// The photo and logo columns are flags: only the text "1" sets hasImage or hasLogo, and
		// null or any other text gives false.
		if (image != null && image.equals("1")) {
			hasImage = true;
		} else {
			hasImage = false;
		}
		if (logo != null && logo.equals("1")) {
			hasLogo = true;
		} else {
			hasLogo = false;
		}
		// A translated row replaces only the description, which is taken from its body column.
		if (xlate != null) {
			description = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));	
		}
	}
	
	public int getId() {
		return id;
	}	
	
	public int getBusinessID() {
		return businessID;
	}
	
	public String getBookingURL() {
		return bookingURL;
	}
	
	public String getDescription() {
		return description;
	}

	public String getLogo() {
		return logo;
	}
	
	public boolean hasLogo() {
		return hasLogo;
	}

	public String getImage() {
		return image;
	}
	
	public boolean hasImage() {
		return hasImage;
	}

	/**
	 * Looks up the business on the first call and caches its name. If no business is found, name
	 * stays null, so the lookup runs again on the next call and "Unknown Business" is returned in
	 * the meantime.
	 */
	public String getName() {
		if (name == null) {
			Business b = DataVault.getBusiness(businessID);
			if (b != null) {
				name = b.getName();
			} else {
				name = null;
			}
		}
		return name != null ? name : "Unknown Business"; 
	}
}
