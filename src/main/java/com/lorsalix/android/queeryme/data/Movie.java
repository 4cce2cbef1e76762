/*
 * Holds one movie row read from a database Cursor, with an optional second cursor whose title and
 * body replace the base title and synopsis. The constructor reads every column at once, so both
 * cursors must already sit on the wanted row. After that the object is read through getters, and
 * only the section number can change, via setSection. getDetails builds a two-line display string
 * from year, country and minutes.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

import java.util.List;

public class Movie {
	private final String TAG = "Movie";
	/**
	 * The initializer applies only to section. It is never read from the cursor, so it stays 0
	 * until a caller uses setSection.
	 */
	private int id, category, section = 0;
	private String title, alpha, synopsis, director, country, year, trailerURL, image;
	private int minutes;
	private boolean hasImage;
	private List<Integer> forms;

	public Movie(Cursor c, Cursor xlate, List<Integer> forms) {
		id = c.getInt(c.getColumnIndex("_id"));
		category  = c.getInt(c.getColumnIndex("categoryID"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		alpha = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("alpha")));
		synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		director = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("director")));
		country = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("country")));
		year = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("year")));
		minutes = c.getInt(c.getColumnIndex("minutes"));
		trailerURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("trailerURL")));
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("fragment_photo")));
		// hasImage is true only when the photo column holds exactly "1"; any other value,
		// including "0", gives false.
		if (image.equals("1"))
			hasImage = true;
		else
			hasImage = false;
		
		// Only title and synopsis are replaced from the translation cursor; alpha, director and
		// the other fields keep the base values.
		if (xlate != null) {
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			synopsis = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
		}
		
		this.forms = forms;
	}
	
	public int getId() {
		return id;
	}
	
	public int getCategory() {
		return category;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getAlpha() {
		return alpha;
	}
	
	public String getSynopsis() {
		return synopsis;
	}
	
	public String getDirector() {
		return director;
	}
	
	public String getCountry() {
		return country;
	}
	
	public String getYear() {
		return year;
	}
	
	public int getMinutes() {
		return minutes;
	}
	
	public String getTrailerURL() {
		return trailerURL;
	}
	
	public String getImage() {
		return image;
	}
	
	public boolean hasImage() {
		return hasImage;
	}
	
	/**
	 * The year is skipped when it is "0000", and the country is added after a comma when
	 * non-empty. The minutes always follow on a new line, so a year of "0000", an empty country
	 * and 95 minutes give "\n95 Minutes".
	 */
	public String getDetails() {
		String details = "";
		
		if (!year.equals("0000"))
			details += year;
		if (country.length() > 0)
			details += ", " + country;
		details += "\n" + minutes + " Minutes";
		return details;
	}
	
	public int getSection() {
		return this.section;
	}
	
	public void setSection(int section) {
		this.section = section;
	}
	
	public List<Integer> getForms() {
		return this.forms;
	}
}
