/*
 * Downloads an XML feed of conference events and stores each event in the database. Each event is
 * written with its presenter links, translations, categories and tracks, and the whole feed is
 * written inside one transaction. The constructor registers several XMLActionCallback objects,
 * each built with an element path, on one XMLActionParser, which run uses as the SAX content
 * handler. Child-element callbacks fill per-event maps and lists that the conference_event start
 * hook resets and its end hook turns into rows. Callers set the database and the URL, may set a
 * progress callback, then call run and read getSuccess and getTotal afterwards.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.sax2.Driver;

//Parses the conference_events feed into the database
public class ConferenceEventParser implements Runnable {
    private static final String TAG = "ConferenceEventParser";
    /**
     * Expected number of events, read from rss/total and used as the denominator of progress
     * reports; it stays 0 if that element is absent or is not a number.
     */
    int mTotal = 0;

    /**
     * Number of events finished so far; run never resets it, so a second run on the same instance
     * continues counting from the first run's total.
     */
    private int mCounter = 0;
    private XMLActionParser mHandler = new XMLActionParser();
    private boolean mSuccess = false;
    private String mFeedUrl;
    /**
     * Text of each child element of the event being parsed, keyed by element local name; a new map
     * is created at every conference_event start.
     */
    private Map<String, String> mCurrentEvent;
    private Map<String, String> mCurrentTranslation;
    private Map<String, String> mCurrentPresenter;
    private Map<String, String> mCurrentCategory;
    /**
     * The lists are created fresh at each event start, so child rows of one event never carry over
     * into the next event.
     */
    private List<Map<String, String>> mTranslationList;
    private List<Map<String, String>> mPresenterList;
    private List<Map<String, String>> mCategoryList;
    /**
     * Raw list that only ever receives trimmed track_id strings, which is why the event end hook
     * can cast each entry back to String.
     */
    private List mTrackList;
    /**
     * Id of the event just finished; every child row written for that event uses it as its event
     * key.
     */
    private String mLastEventId;
    private Database mDatabase;
    /**
     * Optional; every use checks it for null first.
     */
    public LoadingProgressCallback mOnProgress;

    /**
     * Must be called before run, because run uses the database before its try block and every
     * callback writes through mDb.
     */
    public void setDatabase(Database db) {
        mDatabase = db;
    }

    /**
     * Fires for each conference_event element; its end hook runs after all child elements have
     * closed, so the maps and lists are complete by then.
     */
    private XMLActionCallback mEventCallback = new XMLActionCallback("rss/events/conference_event") {
        @Override
        public void onElementStart(String localName, Attributes atts) {
            mCurrentEvent = new HashMap<String, String>();
            mTranslationList = new LinkedList<Map<String, String>>();
            mPresenterList = new LinkedList<Map<String, String>>();
            mCategoryList = new LinkedList<Map<String, String>>();
            mTrackList = new ArrayList();

        }

        @Override
        public void onElementEnd(String content) {
            // Pre-increment, so the first finished event reports 1 of mTotal and the last one
            // reports mTotal when the feed's count is accurate.
            if (mOnProgress != null) {
                mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
            }

            mLastEventId = mCurrentEvent.get("event_id");

            // Any feed key missing from the event puts null into its column.
            ContentValues values = new ContentValues();
            values.put("id", mCurrentEvent.get("event_id"));
            values.put("type", "conference");
            values.put("description", mCurrentEvent.get("event_description"));
            values.put("end_date", mCurrentEvent.get("date_finish"));
            values.put("end_hour", mCurrentEvent.get("finish_hour"));

            values.put("end_minute", mCurrentEvent.get("finish_minute"));
            values.put("listing_id", mCurrentEvent.get("event_listingID"));
            values.put("location", mCurrentEvent.get("event_location"));
            values.put("map_id", mCurrentEvent.get("map_id"));
            values.put("map_pin_id", mCurrentEvent.get("map_pin_id"));
            values.put("title", mCurrentEvent.get("event_title"));
            values.put("pub_date", mCurrentEvent.get("pubDate"));
            values.put("sort_date", mCurrentEvent.get("sortDate"));
            values.put("start_date", mCurrentEvent.get("date_start"));
            values.put("start_hour", mCurrentEvent.get("start_hour"));
            values.put("start_minute", mCurrentEvent.get("start_minute"));
            values.put("all_day_event", mCurrentEvent.get("allDayEvent"));
            values.put("synopsis", mCurrentEvent.get("event_synopsis"));
            values.put("ticket_url", mCurrentEvent.get("ticket_url"));
            values.put("event_url", mCurrentEvent.get("eventURL"));
            values.put("business_id", mCurrentEvent.get("event_businessID"));
            values.put("geo_fence_meters", mCurrentEvent.get("event_geofenceMeters"));
            values.put("geo_fence_notify_users", mCurrentEvent.get("event_geofenceNotifyUsers"));
            values.put("geo_fence_hello", mCurrentEvent.get("event_geofenceHello"));
            values.put("geo_fence_goodbye", mCurrentEvent.get("event_geofenceGoodbye"));
            values.put("photo", mCurrentEvent.get("photo"));
            values.put("where_at", mCurrentEvent.get("event_wherehappening"));

            // The pattern expects an offset such as +0200 after the time; withOffsetParsed keeps
            // that offset on the DateTime, and getMillis yields the same instant either way.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z");
            fmt = fmt.withOffsetParsed();
            String tmpDate;
            DateTime dt;
            tmpDate = Utils.escapeEdgeHTML(mCurrentEvent.get("date_start"));
            // A start value that fails to parse is logged and replaced by the current time, so
            // start_millis is always filled.
            try {
                dt = fmt.parseDateTime(tmpDate);
            } catch (Exception e) {
                Log.e(TAG, "Bad start date format", e);
                dt = new DateTime();
            }
            values.put("start_millis", dt.getMillis());
            tmpDate = Utils.escapeEdgeHTML(mCurrentEvent.get("date_finish"));
            // The finish date follows the same fallback rule, so an unparsable finish also becomes
            // the current time.
            try {
                dt = fmt.parseDateTime(tmpDate);
            } catch (Exception e) {
                Log.e(TAG, "Bad start date format", e);
                dt = new DateTime();
            }
            values.put("end_millis", dt.getMillis());




            // replace inserts the row or replaces one that conflicts on a unique key, so reloading
            // the feed updates existing events instead of failing.
            mDatabase.mDb.replace("events", null, values);

            // Old presenter links are deleted before the new ones are inserted, so the stored set
            // matches the feed; without the delete, each reload would add duplicate links.
            mDatabase.mDb.delete("ConferenceEvents_Presenters", "eventID=?", new String[]{String.valueOf(mLastEventId)});
            for (Map<String, String> tmp : mPresenterList) {
                values = new ContentValues();
                values.put("eventID", mLastEventId);
                values.put("presenterID", tmp.get("presenter_id"));
                mDatabase.mDb.insert("ConferenceEvents_Presenters", null, values);
            }


            // Translations are cleared with raw SQL before insertion; the effect is the same as
            // the delete calls around it.
            mDatabase.mDb.execSQL("DELETE FROM EventTranslation WHERE eventID=?", new Object[]{mLastEventId});

            for (Map<String, String> tmp : mTranslationList) {
                values = new ContentValues();
                values.put("eventID", mLastEventId);
                values.put("languageID", tmp.get("language_id"));
                values.put("pubDate", tmp.get("translation_pubdate"));
                values.put("name", tmp.get("translation_title"));
                values.put("location", tmp.get("translation_location"));
                values.put("summary", tmp.get("translation_synopsis"));
                values.put("body", tmp.get("translation_description"));
                mDatabase.mDb.insert("EventTranslation", null, values);

            }

            // Category and track rows are cleared the same way before they are inserted.
            mDatabase.mDb.delete("EventsCategories", "event_id=?", new String[]{String.valueOf(mLastEventId)});
            for (Map<String, String> tmp : mCategoryList) {
                values = new ContentValues();
                values.put("event_id", mLastEventId);
                values.put("category_id", tmp.get("event_categoryID"));
                mDatabase.mDb.insert("EventsCategories", null, values);
            }

            mDatabase.mDb.delete("ConferenceEventsTracks", "event_id=?", new String[]{String.valueOf(mLastEventId)});
            // Each track id becomes one link row; two equal ids in the feed produce two rows.
            for (Object trackItem : mTrackList) {
                values = new ContentValues();
                values.put("event_id", mLastEventId);
                values.put("track_id", (String) trackItem);
                mDatabase.mDb.insert("ConferenceEventsTracks", null, values);
            }
        }


    };
    /**
     * Reads the announced event count so progress can be shown as a fraction from the start.
     */
    private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {

        @Override
        public void onElementEnd(String content) {
            try {
                // The content is not trimmed here, so only a bare integer parses; on failure the
                // error is logged and mTotal keeps its previous value.
                mTotal = Integer.valueOf(content);
                if (mOnProgress != null) {
                    mOnProgress.setProgress(0, mTotal, "Loading...");
                }
            } catch (NumberFormatException e) {
                Log.e(EventParser.class.getName(), "Unable to parse as int: " + content, e);
            }
        }

    };
    /**
     * Stores each direct child's trimmed text in mCurrentEvent under its local name; a name
     * repeated within one event keeps only its last value.
     */
    private XMLActionCallback mAllEventitemsCallback = new XMLActionCallback("rss/events/conference_event/*") {
        private String mName;

        @Override
        public void onElementStart(String localName, Attributes atts) {
            // The name is remembered at start and read at end, which assumes no other element
            // matching this path opens in between.
            mName = localName;
        }

        @Override
        public void onElementEnd(String content) {
            mCurrentEvent.put(mName, content.trim());
        }
    };
    /**
     * Collects one map per translation element; the map is added to the event's list when the
     * element ends.
     */
    private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/events/conference_event/translation") {

        @Override
        public void onElementStart(String localName, Attributes atts) {
            mCurrentTranslation = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String content) {
            mTranslationList.add(mCurrentTranslation);
            mCurrentTranslation = null;

        }

    };
    private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/events/conference_event/translation/*") {
        private String mName;

        @Override
        public void onElementStart(String localName, Attributes atts) {
            mName = localName;
        }

        @Override
        public void onElementEnd(String content) {
            // Values arriving when no translation is open are dropped instead of throwing.
            if (mCurrentTranslation != null) {
                mCurrentTranslation.put(mName, content.trim());
            }
        }
    };

    /**
     * Collects one map per presenter element; only presenter_id is later read from it.
     */
    private XMLActionCallback mPresentersCallback = new XMLActionCallback("rss/events/conference_event/presenter") {

        @Override
        public void onElementStart(String localName, Attributes atts) {
            mCurrentPresenter = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String content) {
            mPresenterList.add(mCurrentPresenter);
            mCurrentPresenter = null;

        }

    };
    private XMLActionCallback mPresenterElementCallback = new XMLActionCallback("rss/events/conference_event/presenter/*") {

        private String mName;

        @Override
        public void onElementStart(String localName, Attributes atts) {
            mName = localName;
        }

        @Override
        public void onElementEnd(String content) {
            // Guarded the same way as translation values.
            if (mCurrentPresenter != null) {
                mCurrentPresenter.put(mName, content.trim());
            }
        }
    };

    /**
     * Collects one map per eventCategory element; only event_categoryID is later read from it.
     */
    private XMLActionCallback mCategoryCallback = new XMLActionCallback("rss/events/conference_event/eventCategory") {

        @Override
        public void onElementStart(String localName, Attributes atts) {
            mCurrentCategory = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String content) {
            mCategoryList.add(mCurrentCategory);
            mCurrentCategory = null;

        }

    };
    private XMLActionCallback mCategoryElementCallback = new XMLActionCallback("rss/events/conference_event/eventCategory/*") {

        private String mName;

        @Override
        public void onElementStart(String localName, Attributes atts) {
            mName = localName;
        }

        @Override
        public void onElementEnd(String content) {
            if (mCurrentCategory != null) {
                mCurrentCategory.put(mName, content.trim());
            }
        }
    };
    /**
     * Each track_id element adds its trimmed text to the event's track list; mName is set but
     * never read.
     */
    private XMLActionCallback mEventTrackCallback = new XMLActionCallback("rss/events/conference_event/track_id") {

        private String mName;

        @Override
        public void onElementStart(String localName, Attributes atts) {
            mName = localName;
        }

        @Override
        public void onElementEnd(String content) {
            mTrackList.add(content.trim());
        }
    };

    /**
     * All callbacks share the same handler and the same parser state, so one instance should parse
     * one feed at a time.
     */
    public ConferenceEventParser() {
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mEventCallback);
        mHandler.registerCallback(mAllEventitemsCallback);
        mHandler.registerCallback(mPresentersCallback);
        mHandler.registerCallback(mPresenterElementCallback);
        mHandler.registerCallback(mTranslationCallback);
        mHandler.registerCallback(mAllTranslationitemsCallback);
        mHandler.registerCallback(mCategoryCallback);
        mHandler.registerCallback(mCategoryElementCallback);
        mHandler.registerCallback(mEventTrackCallback);

    }

    /**
     * Opens the transaction before connecting, so every write made by the callbacks during parsing
     * either commits together or is rolled back together.
     */
    public void run() {
        Log.i(ConferenceEventParser.class.getName(), "Reading Url: " + mFeedUrl);
        mDatabase.mDb.beginTransaction();
        try {
            if (mOnProgress != null) {
                mOnProgress.setProgress(-1, 0, "Connecting...");
            }
            // Driver adapts an XmlPull parser to the SAX XMLReader interface.
            XMLReader myReader = new Driver();
            URL url = new URL(mFeedUrl);
            URLConnection urlConn = url.openConnection();
            // Read timeout of 60000 ms, which is 60 seconds; the connect timeout is left at its
            // default.
            urlConn.setReadTimeout(60000);
            myReader.setContentHandler(mHandler);
            myReader.parse(new InputSource(urlConn.getInputStream()));

            mSuccess = true;
        } catch (Exception e) {
            // Catches failures from the URL, the network, the XML and the database writes made in
            // callbacks, since the callbacks run synchronously inside parse.
            Log.e(getClass().getName(), "", e);
            mSuccess = false;
        } finally {
            // Marked successful only after a whole parse, so an error keeps the old rows.
            if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
            mDatabase.mDb.endTransaction();
        }
    }

    /**
     * False until a run completes a full parse, and false again after any run that fails.
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    /**
     * A malformed URL surfaces only when run executes, where it is caught and reported as failure.
     */
    public void setUrl(String url) {
        mFeedUrl = url;
    }

    /**
     * Returns the count from rss/total, or 0 if none was parsed.
     */
    public int getTotal() {
        return mTotal;
    }
}
