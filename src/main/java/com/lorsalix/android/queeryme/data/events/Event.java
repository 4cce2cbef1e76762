/*
 * Holds one event read from a database cursor row, with its title, synopsis, description and
 * location optionally replaced by a translation row. The getters return row data only after
 * parseNormal has run; before that, a new Event has null or zero fields except whereAt and valid.
 * A date that cannot be parsed falls back to the current time and marks the event invalid instead
 * of throwing. getTitle and getPhotoURL look up the linked movie in DataVault for screenings, and
 * isHappeningNow and getFenceTimeMillis compare the parsed dates with the current time.
 */
package com.lorsalix.android.queeryme.data.events;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Movie;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Event {
    private final String TAG = "Event";
    private int id;

    private String type;
    private int hubID;
    private int appID;
    private int appLink;
    private String title;
    private String synopsis;
    private String description;
    private String location;
    /**
     * Starts empty rather than null, unlike the other strings, until parseNormal or setWhereAt
     * replaces it.
     */
    private String whereAt = "";
    private int businessID;
    private int movieID;
    private List<Integer> forms;
    private String repeat;
    private int mapID;
    private int mapPinID;
    private String ticketURL;
    private String eventURL;
    private String showclixID;
    private String photo;
    private boolean hasPhoto;
    private String sortDate;
    private Date pubDate;
    private DateTime startDate;
    private DateTime endDate;
    private int allDayEvent;
    private float geoFenceMeters;
    private int geoFenceNotifyUsers;
    private String geoFenceHello;
    private String geoFenceGoodbye;
    /**
     * Starts true and is cleared by parseNormal only when a date fails to parse; setValid can also
     * change it.
     */
    private boolean valid = true;

    public Event() {
    }

    /**
     * Reads the row that c is positioned on, and the current row of xlate when xlate is not null;
     * moving either cursor is left to the caller. The forms list is stored as the same reference,
     * not copied.
     */
    public void parseNormal(Cursor c, Cursor xlate, List<Integer> forms_list) {

        id = c.getInt(c.getColumnIndex("id"));
        type = c.getString(c.getColumnIndex("type"));
        hubID = c.getInt(c.getColumnIndex("hub_id"));
        appID = c.getInt(c.getColumnIndex("app_id"));
        appLink = c.getInt(c.getColumnIndex("app_link"));
        title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
        synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("synopsis")));
        // Description goes through prepEdgeHTML instead of escapeEdgeHTML like the other text
        // columns, both here and in the translation override below.
        description = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("description")));
        location = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("location")));
        whereAt = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("where_at")));
        businessID = c.getInt(c.getColumnIndex("business_id"));
        setMovieID(c.getInt(c.getColumnIndex("movie_id")));
        repeat = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("repeat")));
        mapID = c.getInt(c.getColumnIndex("map_id"));
        mapPinID = c.getInt(c.getColumnIndex("map_pin_id"));
        ticketURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("ticket_url")));
        eventURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("event_url")));
        showclixID = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("showclix_id")));
        photo = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("photo")));
        // Only the exact string "1" counts as a photo, so "0" or an empty value leaves hasPhoto
        // false and getPhotoURL returns null for a non-screening event.
        if (photo.equals("1"))
            hasPhoto = true;
        else
            hasPhoto = false;
        sortDate = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("sort_date")));

        // Expects a full English weekday name, a short month name, a two-digit day and a
        // four-digit year; Locale.ENGLISH keeps those names parseable on devices set to other
        // languages.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM dd, yyyy", Locale.ENGLISH);
        String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("pub_date")));
        // Set to now first, so a failed parse leaves the current time rather than null.
        pubDate = new Date();
        try {
            pubDate = sdf.parse(s);
        } catch (Exception e) {
            setValid(false);
            Log.e(TAG, "Bad pub date format", e);
        }

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z");
        // withOffsetParsed keeps the offset read from the string, so a value ending in +0200 stays
        // at +02:00 instead of being converted to the default time zone.
        formatter = formatter.withOffsetParsed();

        s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("start_date")));
        try {
            startDate = formatter.parseDateTime(s);
        } catch (Exception e) {
            Log.e(TAG, "Bad start date format", e);
            // As with pubDate, a bad value becomes the current time; the event is still built but
            // is flagged invalid.
            startDate = new DateTime();
            setValid(false);
        }
        s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("end_date")));
        try {
            endDate = formatter.parseDateTime(s);
        } catch (Exception e) {
            Log.e(TAG, "Bad end date format", e);
            endDate = new DateTime();
            setValid(false);
        }

        allDayEvent = c.getInt(c.getColumnIndex("all_day_event"));

        geoFenceMeters = c.getFloat(c.getColumnIndex("geo_fence_meters"));
        geoFenceNotifyUsers = c.getInt(c.getColumnIndex("geo_fence_notify_users"));
        geoFenceHello = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("geo_fence_hello")));
        geoFenceGoodbye = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("geo_fence_goodbye")));

        // A translation row overrides only these four text fields, mapping name, summary and body
        // to title, synopsis and description; dates, links and ids always come from c.
        if (xlate != null) {
            title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
            synopsis = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
            description = Utils.prepEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
            location = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("location")));
        }

        forms = forms_list;
    }

    /**
     * Returns true when the start is less than an hour away or already past and the end has not
     * passed. A start 90 minutes ahead gives a period of 1 hour, so the result is false; a start
     * 59 minutes ahead gives 0 and one 3 hours ago gives -3, and both go on to the end check.
     */
    public boolean isHappeningNow() {
        DateTime now = DateTime.now();
        Log.e(TAG, "Checking whether event '" + title + "' is happening now...");
        Period period = new Period(now, startDate, PeriodType.hours());
        int elapsed = period.getHours();
        Log.e(TAG, "Elapsed from now = " + elapsed);

        // The period holds the whole gap in hours, so more than zero says the start is at least
        // an hour ahead.
        if (elapsed > 0) {
            return false;
        }
        Log.e(TAG, "Happening now or within the hour.");

        // isBefore is strict, so an end exactly equal to now still counts as running.
        if (endDate.isBefore(now)) {
            return false;
        }
        Log.e(TAG, "Hasn't ended yet!");
        return true;
    }

    /**
     * Milliseconds from now until the end date, e.g. 1,800,000 when the end is 30 minutes away;
     * the value is negative once the end has passed.
     */
    public long getFenceTimeMillis() {
        DateTime now = DateTime.now();
        Duration d = new Duration(now.toInstant(), endDate.toInstant());
        return d.getMillis();
    }

    public int getId() {
        return id;
    }

    /**
     * Writes the movie title into title, so later calls return it without another lookup; when
     * getMovie returns null, the empty or null title is returned and the lookup repeats on the
     * next call.
     */
    public String getTitle() {
        // Screenings without a title of their own take the movie's title
        if ((title == null || title.length() == 0) && getType().equalsIgnoreCase("screening")) {
            Movie m = DataVault.getMovie(movieID);
            if (m != null) {
                title = m.getTitle();
            }
        }

        return title;
    }

    /**
     * Needs both a non-zero hub id and a non-zero app link; if either is 0 the result is false.
     */
    public boolean isHubEvent() {
        if (hubID == 0 || appLink == 0)
            return false;
        else
            return true;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public int getBusinessID() {
        return businessID;
    }

    public String getRepeat() {
        return repeat;
    }

    public int getMapID() {
        return mapID;
    }

    public int getMapPinID() {
        return mapPinID;
    }

    public String getTicketURL() {
        return ticketURL;
    }

    public String getShowclixID() {
        return showclixID;
    }

    public String getEventURL() {
        return eventURL;
    }

    public String getSortDate() {
        return sortDate;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean hasPhoto() {
        return hasPhoto;
    }

    public float getGeoFenceMeters() {
        return geoFenceMeters;
    }

    public int getGeoFenceNotifyUsers() {
        return geoFenceNotifyUsers;
    }

    public String getGeoFenceHello() {
        return geoFenceHello;
    }

    public String getGeoFenceGoodbye() {
        return geoFenceGoodbye;
    }

    public int getAppLink() {
        return appLink;
    }

    public int getHubID() {
        return hubID;
    }

    public List<Integer> getForms() {
        return forms;
    }

    public String getWhereAt() {
        return whereAt;
    }

    public void setWhereAt(String whereAt) {
        this.whereAt = whereAt;
    }

    /**
     * Only the stored value 1 counts; 0 or any other number gives false.
     */
    public boolean isAllDayEvent() {
        return allDayEvent == 1 ? true : false;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getMovieID() {
        return movieID;
    }

    public void setMovieID(int movieID) {
        this.movieID = movieID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    /**
     * Case-insensitive, the same test that getTitle and getPhotoURL apply inline.
     */
    public boolean isScreening() {
        return type.equalsIgnoreCase("screening");
    }

    /**
     * Screenings ignore hasPhoto and build a movie image address only when movieID is non-zero and
     * the movie exists with an image; other events use hasPhoto and their own id. Both addresses
     * carry Common.APPLICATION_ID, and null means there is no image.
     */
    public String getPhotoURL() {
        String result = null;

        if (type.equalsIgnoreCase("screening")) {
            if (movieID != 0) {
                Movie m = DataVault.getMovie(movieID);
                if ((m != null) && (m.hasImage())) {
                    result = "http://www.media-host.example/display/viewimage_movie.php?movieID=" + movieID + "&applicationID=" + Common.APPLICATION_ID;
                }
            }
        } else if (hasPhoto) {
            result = "http://www.media-host.example/display/viewimage_event.php?id=" + id + "&applicationID=" + Common.APPLICATION_ID;
        }

        return result;
    }
}
