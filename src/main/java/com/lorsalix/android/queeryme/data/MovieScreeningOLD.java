/*
 * Holds one screening row from a database Cursor: the movie and business it links to, ticket and
 * event links, start and finish times as separate hour and minute integers, a location and a
 * geofence value. The constructor reads all columns from the cursor's current row and parses two
 * text dates. A parse failure is logged and replaced with the current time rather than thrown, so
 * construction does not fail on a badly formatted date. All fields are then read through getters.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MovieScreeningOLD {
	private final String TAG = "MovieScreeningOLD";
	private int id, movieID, businessID, startHour, startMinute, finishHour, finishMinute;
	private float geofence;
	private String ticketURL, eventURL, location, sortDate;
	private DateTime date;
	private Date pubDate;
	private List<Integer> forms;

	public MovieScreeningOLD(Cursor c, List<Integer> forms) {
		id = c.getInt(c.getColumnIndex("id"));
		movieID = c.getInt(c.getColumnIndex("movie_id"));
		businessID = c.getInt(c.getColumnIndex("business_id"));
		ticketURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("ticket_url")));
		eventURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("event_url")));
		sortDate = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("sort_date")));
		startHour = c.getInt(c.getColumnIndex("start_hour"));
		startMinute = c.getInt(c.getColumnIndex("start_minute"));
		finishHour = c.getInt(c.getColumnIndex("finish_hour"));
		finishMinute = c.getInt(c.getColumnIndex("finish_minute"));
		location = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("location")));
		geofence = c.getFloat(c.getColumnIndex("geofence"));
		// The pattern expects a date, a time and a numeric zone offset such as "+0100".
		// withOffsetParsed keeps that parsed offset on the resulting DateTime instead of
		// converting it to the default zone.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z");
		formatter = formatter.withOffsetParsed();
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("date")));
		try {
			date = formatter.parseDateTime(s);
		} catch (Exception e) {
			Log.e(TAG,"Bad date format",e);
			date = new DateTime();
		}
		// Weekday and month names are parsed in English whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("cccc MMM dd, yyyy",Locale.ENGLISH);
		s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pub_date")));
		// pubDate is set to the current time before parsing, so it keeps that value if the parse
		// below throws.
		pubDate = new Date();
		try {
			pubDate = sdf.parse(s);
		} catch (Exception e) {
			Log.e(TAG,"Bad pub date format",e);
		}
		
		this.forms = forms;
	}
	
	public int getId() {
		return id;
	}
	
	public int getMovieID() {
		return movieID;
	}
	
	public int getBusinessID() {
		return businessID;
	}
	
	public DateTime getDate() {
		return date;
	}
	
	public String getTicketURL() {
		return ticketURL;
	}

	public String getEventURL() {
		return eventURL;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public String getSortDate() {
		return sortDate;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public int getFinishHour() {
		return finishHour;
	}

	public int getFinishMinute() {
		return finishMinute;
	}

	public String getLocation() {
		return location;
	}
	
	public float getGeofence() {
		return geofence;
	}
	
	public List<Integer> getForms() {
		return this.forms;
	}
}
