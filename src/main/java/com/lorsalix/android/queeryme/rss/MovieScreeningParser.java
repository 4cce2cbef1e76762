/*
 * Downloads an XML feed of movie screenings and stores each one as an Events row of type
 * screening, with its start and end converted to epoch milliseconds and its form links rebuilt.
 * run streams the URL through a SAX driver into mHandler. Child callbacks fill the event map and
 * formList, and the screening end callback writes them out during the parse. setDatabase and
 * setUrl must be called before run.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class MovieScreeningParser implements Runnable {

    private final static String TAG = "MovieScreeningParser";

    private Database db;

    private String mFeedUrl;
    /**
     * Expected screening count from the total element, used as the progress maximum; 0 when it is
     * missing or cannot be parsed.
     */
    int mTotal = 0;
    private int mCounter = 0;
    private XMLActionParser mHandler = new XMLActionParser();
    private boolean mSuccess = false;

    /**
     * Child values of the screening being parsed, keyed by element name; recreated at each
     * screening start.
     */
    private Map<String,String> event;
    /**
     * Form ids of the current screening; null until the first screening starts.
     */
    private List<Integer> formList;


    public LoadingProgressCallback mOnProgress;


    public MovieScreeningParser() {

        // The callbacks are field initializers, so they are already set when this constructor body
        // runs.
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mEventCallback);
        mHandler.registerCallback(mAllEventitemsCallback);
        mHandler.registerCallback(mFormsItemsCallback);

    }

    public void setDatabase(Database db) {
        this.db = db;
    }


    @Override
    public void run() {

        Log.i( MovieScreeningParser.class.getName(), "Reading Url: " + mFeedUrl );

        // One transaction covers the whole feed; it is committed only after a whole parse, so a
        // failure keeps the old rows.
        db.mDb.beginTransaction();

        try {

            if( mOnProgress != null ) { mOnProgress.setProgress(-1, 0, "Connecting..."); }

            // Connect to url
            Driver driver = new Driver();

            URL url = new URL( mFeedUrl );

            URLConnection connection = url.openConnection();
            // A read that stalls for 60 seconds throws into the catch, so the transaction is
            // rolled back.
            connection.setReadTimeout(60000); // Timeout in Milliseconds.
            driver.setContentHandler( mHandler );

            InputStream url_stream = connection.getInputStream();
            // Parsing is synchronous, so all callbacks and their writes finish inside the
            // transaction before this returns.
            driver.parse(new InputSource( url_stream ) );

            mSuccess = true;

        } catch( Exception e ) {

            Log.e( this.getClass().getName(), "", e );
            mSuccess = false;

        } finally {
            if (mSuccess) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();
        }
    }





    private XMLActionCallback mEventCallback = new XMLActionCallback( "rss/events_movies_screenings/screening" ) {

        @Override
        public void onElementStart(String localName, Attributes attributes) {

            event = new HashMap<String, String>();
            formList = new ArrayList<Integer>();

        }

        @Override
        public void onElementEnd(String body) {

            if( mOnProgress != null ) {
                // Pre-increment: the first finished screening reports 1 of mTotal.
                mOnProgress.setProgress( ++mCounter , mTotal, "Loading...");
            }

            // Used as the key for the row and for the link deletes below.
            String eventId = event.get("screening_id");

            ContentValues values = new ContentValues();
            values.put("id", event.get("screening_id"));
            // This constant type marks these Events rows as screenings.
            values.put("type", "screening");
            values.put("movie_id", event.get("movie_id"));
            values.put("business_id", event.get("businessID"));
            values.put("sort_date", event.get("sortDate"));
            values.put("pub_date", event.get("pubDate"));
            values.put("all_day_event", event.get("allDayEvent"));
            values.put("start_date", event.get("date_start"));
            values.put("start_hour", event.get("start_hour"));
            values.put("start_minute", event.get("start_minute"));
            values.put("end_date", event.get("date_finish"));
            values.put("end_hour", event.get("finish_hour"));
            values.put("end_minute", event.get("finish_minute"));

            // Z parses a numeric offset such as +0100, and withOffsetParsed keeps that offset on
            // the result; getMillis gives the same instant either way.
            DateTimeFormatter dtf = DateTimeFormat.forPattern( "yyyy-MM-dd HH:mm:ss Z" );
            dtf = dtf.withOffsetParsed();

            // The escapeEdgeHTML result is what gets parsed, while the start_date column above
            // keeps the text as it came from the feed.
            String sdt = Utils.escapeEdgeHTML( event.get("date_start") );
            DateTime dt;
            try {
                dt = dtf.parseDateTime( sdt );
            }
            catch (Exception e) {
                Log.e(TAG, "Bad start date format", e);
                // Any parse failure falls back to the current time, so start_millis is never left
                // empty.
                dt = new DateTime();
            }

            // Epoch milliseconds of the instant, independent of the offset that was parsed.
            values.put("start_millis", dt.getMillis());

            sdt = Utils.escapeEdgeHTML( event.get("date_finish") );
            try {
                dt = dtf.parseDateTime( sdt );
            }
            catch (Exception e) {
                Log.e(TAG, "Bad finish date format", e);
                // The same fallback for the finish, so a bad finish becomes the time of parsing,
                // not the start time.
                dt = new DateTime();
            }
            values.put("end_millis", dt.getMillis());

            values.put("geo_fence_meters", event.get("geofenceMeters"));
            values.put("geo_fence_notify_users", event.get("geofenceNotifyUsers"));
            values.put("geo_fence_hello", event.get("geofenceHello"));
            values.put("geo_fence_goodbye", event.get("geofenceGoodbye"));

            values.put("showclix_id", event.get("screeningShowclixID"));

            values.put("location", event.get("location"));
            values.put("where_at", event.get("event_wherehappening"));
            values.put("photo", event.get("photo"));

            // replace swaps out an existing row that conflicts on a unique key, so reading a
            // screening again updates it.
            db.mDb.replace("Events", null, values);

            // delete previous translations
            db.mDb.execSQL("DELETE FROM EventTranslation WHERE eventID=?", new Object[]{eventId} );

            // Category and form links for this id are cleared; only forms are written back below,
            // so afterwards the screening's forms are those in its latest entry.
            db.mDb.execSQL("DELETE FROM EventsCategories WHERE event_id=?", new Object[]{eventId} );
            db.mDb.execSQL("DELETE FROM EventForms WHERE event_id=?", new Object[]{eventId} );

            // formList is set at every screening start, so this guard only matters if that start
            // callback did not run.
            if (formList != null) {
                for (Integer singleForm : formList) {
                    ContentValues formValues = new ContentValues();
                    formValues.put("event_id", event.get("screening_id"));
                    formValues.put("form_id", singleForm);

                    db.mDb.replace("EventForms", null, formValues);
                }
            }

        }

    };

    private XMLActionCallback mTotalCallback = new XMLActionCallback( "rss/total" ) {

        @Override
        public void onElementEnd(String body) {
            try {
                // The body is not trimmed, so whitespace around the number throws and is only
                // logged, leaving mTotal as it was.
                mTotal = Integer.valueOf( body );
                if( mOnProgress != null ) {
                    mOnProgress.setProgress( 0, mTotal, "Loading...");
                }
            } catch (NumberFormatException e) {
                Log.e( EventParser.class.getName(), "Unable to parse as int: " + body, e);
            }
        }

    };

    private XMLActionCallback mAllEventitemsCallback = new XMLActionCallback( "rss/events_movies_screenings/screening/*" ) {

        private String mName;

        @Override
        public void onElementStart(String localName, Attributes attributes) {
            // Remembered because the end callback receives only the body; if a child name repeats,
            // the later value overwrites the earlier one.
            mName = localName;
        }

        @Override
        public void onElementEnd(String body) {
            // Values are trimmed before storage.
            event.put( mName, body.trim() );
        }

    };

    private XMLActionCallback mFormsItemsCallback = new XMLActionCallback( "rss/events_movies_screenings/screening/forms/formID" ) {

        @Override
        public void onElementStart(String localName, Attributes attributes) {
        }

        @Override
        public void onElementEnd(String body) {
            // parseInt throws on anything but a plain integer, and nothing here catches it.
            if (formList != null)
                formList.add(Integer.parseInt( body));
        }

    };

    /**
     * True only after the last run parsed the whole feed.
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    public void setUrl(String url) {
        mFeedUrl = url;
    }

    public int getTotal() {
        return mTotal;
    }
}
