/*
 * Downloads an XML event feed and writes each event, with its translations, categories and form
 * ids, into the Events, EventTranslation, EventsCategories and EventForms tables. run opens the
 * URL and lets a pull-parser SAX driver feed the shared XMLActionParser, on which the constructor
 * registered one callback per element path. The callbacks share mutable fields: the event-start
 * callback creates fresh holders, the child callbacks fill them, and the event-end callback hands
 * them to processEvent. Every write made during the parse falls inside one transaction, committed
 * only when the parse ends without an exception. setDatabase and setUrl must be called before run.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class EventParser implements Runnable {

    /**
     * Translation maps of the event being parsed; replaced with a new list at each event start and
     * read by processEvent at its end.
     */
    private List<Map<String, String>> mTranslationList;

    /**
     * Category maps of the current event, each filled from the children of one eventCategory
     * element; reset at each event start.
     */
    private List<Map<String, String>> mCategoryList;

    /**
     * Form ids of the current event; null until the first event starts, so a formID seen before
     * then is skipped by the null check.
     */
    private List<Integer> formList;

    private static final String TAG = "EventParser";

    private Database mDatabase;

    private String mFeedUrl;

    private String mLastEventId;

    /**
     * Optional progress listener; every use is null-checked, so leaving it unset just skips
     * progress reports.
     */
    public LoadingProgressCallback mOnProgress;

    /**
     * Event count read from rss/total; stays 0 if that element is missing or is not an integer.
     */
    int mTotal = 0;

    /**
     * Events finished so far; with a total of 40, the third event end reports progress 3 of 40.
     */
    private int mCounter = 0;

    /**
     * Dispatches parse events to the callbacks registered in the constructor, each bound to an
     * element path.
     */
    private XMLActionParser mHandler = new XMLActionParser();
    /**
     * Current event's fields, tag name to trimmed text, filled by mAllEventitemsCallback.
     */
    private Map<String, String> mCurrentEvent;
    private Map<String, String> mCurrentTranslation;
    private Map<String, String> mCurrentTag;
    /**
     * Set by run: true only after the whole feed parsed without an exception.
     */
    private boolean mSuccess = false;
    /**
     * Written into every Events row as app_id; the feed's own applicationID value goes to app_link
     * instead.
     */
    private int appID;

    /**
     * Return true if the parser ran successfully
     * 
     * @return true if the parser ran successfully
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    /**
     * Collects the data of one event and stores it once the event element ends
     */
    private XMLActionCallback mEventCallback = new XMLActionCallback("rss/events/event") {
        @Override
        public void onElementStart(String tag, Attributes attributes) {
            // Fresh holders per event, so the previous event's fields, translations, categories
            // and forms never carry over.
            mCurrentEvent = new HashMap<String, String>();
            mTranslationList = new LinkedList<Map<String, String>>();
            mCategoryList = new LinkedList<Map<String, String>>();
            formList = new ArrayList<Integer>();
        }

        @Override
        public void onElementEnd(String body) {
            // The counter is incremented before processEvent, so the reported progress includes
            // the event being stored.
            if (mOnProgress != null) {
                mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
            }
            processEvent(appID, mDatabase, mCurrentEvent, mTranslationList, mCategoryList,
                    formList);
        }
    };
    /**
     * Reads the event count; Integer.valueOf does not trim, so padded text throws, is caught and
     * logged, and leaves mTotal unchanged.
     */
    private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
        @Override
        public void onElementEnd(String total) {
            try {
                mTotal = Integer.valueOf(total);
                if (mOnProgress != null) {
                    mOnProgress.setProgress(0, mTotal, "Loading...");
                }
            } catch (NumberFormatException e) {
                Log.e(EventParser.class.getName(), "Unable to parse as int: " + total, e);
            }
        }
    };
    private XMLActionCallback mAllEventitemsCallback = new XMLActionCallback(
            "rss/events/event/*") {
        // Tag of the child most recently started; the following end event stores its body under
        // this name.
        private String mName;

        @Override
        public void onElementStart(String tag, Attributes attributes) {
            mName = tag;
        }

        @Override
        public void onElementEnd(String body) {
            // Bodies are trimmed, and a tag repeated within one event overwrites the earlier
            // value.
            mCurrentEvent.put(mName, body.trim());
        }
    };
    private XMLActionCallback mTranslationCallback = new XMLActionCallback(
            "rss/events/event/translation") {
        @Override
        public void onElementStart(String tag, Attributes attributes) {
            mCurrentTranslation = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String body) {
            // the translation always come with the same event id,
            // so if we could just add it to this event's translation
            // list
            mTranslationList.add(mCurrentTranslation);
            // Cleared after use; the null check in the child callback then skips any value
            // arriving with no open translation.
            mCurrentTranslation = null;
        }
    };

    private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
            "rss/events/event/translation/*") {
        private String mName;

        @Override
        public void onElementStart(String tag, Attributes attributes) {
            mName = tag;
        }

        @Override
        public void onElementEnd(String body) {
            if (mCurrentTranslation != null) {
                mCurrentTranslation.put(mName, body.trim());
            }
        }
    };
    /**
     * Collects each eventCategory into its own map; processEvent reads only its event_categoryID
     * entry.
     */
    private XMLActionCallback mTagCallback = new XMLActionCallback("rss/events/event/eventCategory") {
        @Override
        public void onElementStart(String tag, Attributes attributes) {
            mCurrentTag = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String body) {
            mCategoryList.add(mCurrentTag);
            mCurrentTag = null;
        }
    };

    private XMLActionCallback mTagElementCallback = new XMLActionCallback(
            "rss/events/event/eventCategory/*") {
        private String mName;

        @Override
        public void onElementStart(String tag, Attributes attributes) {
            mName = tag;
        }

        @Override
        public void onElementEnd(String body) {
            if (mCurrentTag != null) {
                mCurrentTag.put(mName, body.trim());
            }
        }
    };
    /**
     * Adds each formID as an int; Integer.parseInt throws NumberFormatException on non-numeric or
     * space-padded text, unlike the trimmed values stored by the other callbacks.
     */
    private XMLActionCallback mFormsItemsCallback = new XMLActionCallback(
            "rss/events/event/forms/formID") {
        @Override
        public void onElementStart(String tag, Attributes attributes) {

        }

        @Override
        public void onElementEnd(String body) {

            if (formList != null) {
                formList.add(Integer.parseInt(body));
            }
        }
    };

    /**
     * Registers all eight path callbacks on the shared handler; the app id is then used for every
     * event row this instance writes.
     */
    public EventParser(int app_id) {
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mEventCallback);
        mHandler.registerCallback(mAllEventitemsCallback);
        mHandler.registerCallback(mTranslationCallback);
        mHandler.registerCallback(mAllTranslationitemsCallback);
        mHandler.registerCallback(mTagCallback);
        mHandler.registerCallback(mTagElementCallback);
        mHandler.registerCallback(mFormsItemsCallback);
        appID = app_id;
    }

    public void setDatabase(Database db) {
        mDatabase = db;
    }

    /**
     * Writes one event: the Events row via replace, then deletes and re-inserts its translation,
     * category and form rows so the child rows match the latest feed entry. Static, so it needs
     * none of the parser's fields; the caller supplies the open Database. A key missing from a map
     * yields a null column value.
     */
    public static void processEvent(int appId, Database db, Map<String, String> event,
                                    List<Map<String, String>> translationList, List<Map<String, String>> tagList, List<Integer> formList) {
        // Key shared by the Events row and all of its child rows.
        String eventId = event.get("event_id");

        ContentValues eventValues = new ContentValues();
        eventValues.put("id", event.get("event_id"));
        eventValues.put("type", "event");
        eventValues.put("hub_id", event.get("hubID"));
        eventValues.put("app_id", appId);
        eventValues.put("app_link", event.get("applicationID"));

        eventValues.put("repeat", event.get("repeat"));
        eventValues.put("map_id", event.get("map_id"));
        eventValues.put("map_pin_id", event.get("map_pin_id"));
        eventValues.put("ticket_url", event.get("ticket_url"));
        eventValues.put("event_url", event.get("eventURL"));
        eventValues.put("sort_date", event.get("sortDate"));
        eventValues.put("pub_date", event.get("pubDate"));
        // the start time information
        eventValues.put("start_date", event.get("date_start"));
        eventValues.put("start_hour", event.get("start_hour"));
        eventValues.put("start_minute", event.get("start_minute"));
        // the end time information
        eventValues.put("end_date", event.get("date_finish"));
        eventValues.put("end_hour", event.get("finish_hour"));
        eventValues.put("end_minute", event.get("finish_minute"));

        // Parses dates like 2013-02-23 13:00:00 -0500
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z");
        // withOffsetParsed gives the result the zone of the offset in the text rather than the
        // default zone; getMillis below yields the same instant either way.
        fmt = fmt.withOffsetParsed();

        String date = event.get("date_start");
        date = Utils.escapeEdgeHTML(date);

        DateTime startDate;
        try {
            startDate = fmt.parseDateTime(date);
        } catch (Exception e) {
            Log.e(TAG, "Bad start date format", e);
            // A start date that fails to parse is stored as the current time, so the row is still
            // written.
            startDate = new DateTime(); // now
        }

        // Epoch milliseconds; a time of 13:00 with offset -0500 is stored as the instant of 18:00
        // UTC.
        eventValues.put("start_millis", startDate.getMillis());

        date = Utils.escapeEdgeHTML(event.get("date_finish"));
        DateTime endDate;
        try {
            endDate = fmt.parseDateTime(date);
        } catch (Exception e) {
            Log.e(TAG, "Bad finish date format", e);
            endDate = new DateTime();
        }
        eventValues.put("end_millis", endDate.getMillis());

        eventValues.put("all_day_event", event.get("allDayEvent"));
        // the translation information
        eventValues.put("title", event.get("event_title"));
        eventValues.put("synopsis", event.get("event_synopsis"));
        eventValues.put("description", event.get("event_description"));
        // other information about the event
        eventValues.put("business_id", event.get("event_businessID"));
        eventValues.put("geo_fence_meters", event.get("event_geofenceMeters"));
        eventValues.put("geo_fence_notify_users", event.get("event_geofenceNotifyUsers"));
        eventValues.put("geo_fence_hello", event.get("event_geofenceHello"));
        eventValues.put("geo_fence_goodbye", event.get("event_geofenceGoodbye"));
        eventValues.put("showclix_id", event.get("event_showclixID"));
        eventValues.put("location", event.get("event_location"));
        eventValues.put("where_at", event.get("event_wherehappening"));
        eventValues.put("photo", event.get("photo"));

        // replace is SQLite INSERT OR REPLACE: a row clashing on a unique key is removed and this
        // one inserted.
        db.mDb.replace("Events", null, eventValues);

        // Old child rows for this event are removed before the lists below re-add them, so
        // repeated runs don't accumulate duplicates.
        db.mDb.execSQL("DELETE FROM EventTranslation WHERE eventID=?", new Object[]{eventId});
        db.mDb.execSQL("DELETE FROM EventsCategories WHERE event_id=?", new Object[]{eventId});

        db.mDb.execSQL("DELETE FROM EventForms WHERE event_id=?", new Object[]{eventId});

        // Null lists are skipped; an empty list leaves the event with no rows of that kind after
        // the deletes above.
        if (translationList != null) {
            // add all of the event translation information
            for (Map<String, String> translation : translationList) {
                ContentValues translationValues = new ContentValues();
                translationValues.put("eventID", eventId);
                translationValues.put("languageID", translation.get("language_id"));
                translationValues.put("pubDate", translation.get("translation_pubdate"));
                translationValues.put("name", translation.get("translation_title"));
                translationValues.put("location", translation.get("translation_location"));
                translationValues.put("summary", translation.get("translation_synopsis"));
                translationValues.put("body", translation.get("translation_description"));

                db.mDb.insert("EventTranslation", null, translationValues);
            }
        }

        if (tagList != null) {
            for (Map<String, String> tag : tagList) {
                ContentValues tagValues = new ContentValues();
                tagValues.put("event_id", eventId);
                tagValues.put("category_id", tag.get("event_categoryID"));

                db.mDb.insert("EventsCategories", null, tagValues);
            }
        }

        if (formList != null) {
            for (Integer f : formList) {
                // insert formID
                ContentValues formValues = new ContentValues();
                formValues.put("event_id", event.get("event_id"));
                formValues.put("form_id", f);
                db.mDb.insert("EventForms", null, formValues);
            }

        }
    }

    @Override
    public void run() {

        Log.i(EventParser.class.getName(), "Reading Url: " + mFeedUrl);
        // Every write made by the callbacks during the parse falls inside this transaction.
        mDatabase.mDb.beginTransaction();
        try {
            if (mOnProgress != null) {
                // Progress -1 with total 0 is reported before any feed data is read.
                mOnProgress.setProgress(-1, 0, "Connecting...");
            }

            Driver xr = new Driver();

            URL url = new URL(mFeedUrl);
            URLConnection urlConnection = url.openConnection();
            // Read timeout of 60000 ms, i.e. 60 seconds of stalled input; no connect timeout is
            // set here.
            urlConnection.setReadTimeout(60000);

            // Apply the ContentHandler to the XML-Reader
            xr.setContentHandler(mHandler);

            // Parse the xml-data from our URL.
            xr.parse(new InputSource(urlConnection.getInputStream()));
            // Parsing has finished.
            mSuccess = true;
        } catch (Exception e) {
            Log.e(getClass().getName(), "", e);
            mSuccess = false;
        } finally {
            // Marked successful only after a whole parse, so an error keeps the old rows.
            if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
            mDatabase.mDb.endTransaction();
        }

    }

    public void setUrl(String feed) {
        mFeedUrl = feed;
    }

    /**
     * 0 until rss/total has been parsed.
     */
    public int getTotal() {
        return mTotal;
    }
}
