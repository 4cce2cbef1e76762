/*
 * Downloads an XML feed of conference presenters and writes each presenter, with its translations,
 * into the database inside one transaction. The constructor registers path-based XMLActionCallback
 * objects on one XMLActionParser, and run passes that parser to a SAX reader. The presenter start
 * hook resets a shared map and translation list, child callbacks fill them, and the presenter end
 * hook writes the rows. Callers set the database and URL before run, then read getSuccess and
 * getTotal afterwards.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.sax2.Driver;

public class ConferencePresenterParser implements Runnable {
    /**
     * Announced presenter count from rss/total; it stays 0 if that element is missing or not
     * numeric.
     */
    int mTotal = 0;

    /**
     * Never reset by run, so reusing the instance continues the count from the previous run.
     */
    private int mCounter = 0;
    private XMLActionParser mHandler = new XMLActionParser();
    private boolean mSuccess = false;
    private String mFeedUrl;
    private Map<String, String> mCurrentConferencePresenter;
    private Map<String, String> mCurrentTranslation;
    private List<Map<String, String>> mTranslationList;
    private String mLastConferencePresenterId;
    private Database mDatabase;
    public LoadingProgressCallback mOnProgress;

    /**
     * Required before run, which calls the database before entering its try block.
     */
    public void setDatabase(Database db) {
        mDatabase = db;
    }

    /**
     * Its end hook runs after every child element has closed, so the presenter map and the
     * translation list are complete by then.
     */
    private XMLActionCallback mPresenterCallback = new XMLActionCallback("rss/events_conferences_presenters/presenter") {
        @Override
        public void onElementStart(String localName, Attributes atts) {
            mCurrentConferencePresenter = new HashMap<String, String>();
            mTranslationList = new LinkedList<Map<String, String>>();

        }

        @Override
        public void onElementEnd(String content) {
            if (mOnProgress != null) {
                // Reports 1 of mTotal after the first presenter, because the counter is
                // incremented before the call.
                mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
            }

            mLastConferencePresenterId = mCurrentConferencePresenter.get("presenter_id");
            ContentValues values = new ContentValues();
            // Missing feed keys become null column values; the presenter id is stored under _id.
            values.put("_id", mCurrentConferencePresenter.get("presenter_id"));
            values.put("firstname", mCurrentConferencePresenter.get("presenter_firstname"));
            values.put("lastname", mCurrentConferencePresenter.get("presenter_lastname"));
            values.put("bio", mCurrentConferencePresenter.get("presenter_bio"));
            values.put("title", mCurrentConferencePresenter.get("presenter_title"));
            values.put("affiliation", mCurrentConferencePresenter.get("presenter_affiliation"));
            values.put("fragment_photo", mCurrentConferencePresenter.get("presenter_photo"));

            // replace inserts or overwrites on a key conflict, so reloading updates presenters in
            // place.
            mDatabase.mDb.replace("ConferencePresenters", null, values);

            // Old translations are cleared first so the stored set matches the feed; without this,
            // each reload would add duplicates.
            mDatabase.mDb.execSQL("DELETE FROM ConferencePresenterTranslation WHERE presenterID=?", new Object[]{mLastConferencePresenterId});
            for (Map<String, String> tmp : mTranslationList) {
                values = new ContentValues();
                values.put("presenterID", mLastConferencePresenterId);
                values.put("languageID", tmp.get("language_id"));
                values.put("title", tmp.get("translation_title"));
                values.put("bio", tmp.get("translation_bio"));
                mDatabase.mDb.insert("ConferencePresenterTranslation", null, values);

            }

        }

    };
    private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {

        @Override
        public void onElementEnd(String content) {
            try {
                // Untrimmed content must be a bare integer; otherwise the error is logged and
                // mTotal is unchanged.
                mTotal = Integer.valueOf(content);
                if (mOnProgress != null) {
                    mOnProgress.setProgress(0, mTotal, "Loading...");
                }
            } catch (NumberFormatException e) {
                Log.e(EventParser.class.getName(), "Unable to parse as int: " + content, e);
            }
        }

    };
    private XMLActionCallback mAllPresenteritemsCallback = new XMLActionCallback("rss/events_conferences_presenters/presenter/*") {
        private String mName;

        @Override
        public void onElementStart(String localName, Attributes atts) {
            mName = localName;
        }

        @Override
        public void onElementEnd(String content) {
            // Stores each child's trimmed text under its local name; a repeated name keeps only
            // its last value.
            mCurrentConferencePresenter.put(mName, content.trim());
        }
    };
    private XMLActionCallback mTranslationCallback = new XMLActionCallback("rss/events_conferences_presenters/presenter/translation") {

        @Override
        public void onElementStart(String localName, Attributes atts) {
            mCurrentTranslation = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String content) {
            // The finished translation map joins the current presenter's list; the field is then
            // cleared so stray values are ignored.
            mTranslationList.add(mCurrentTranslation);
            mCurrentTranslation = null;

        }

    };


    private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback("rss/events_conferences_presenters/presenter/translation/*") {
        private String mName;

        @Override
        public void onElementStart(String localName, Attributes atts) {
            mName = localName;
        }

        @Override
        public void onElementEnd(String content) {
            // Values arriving outside a translation are dropped instead of throwing.
            if (mCurrentTranslation != null) {
                mCurrentTranslation.put(mName, content.trim());
            }
        }
    };

    /**
     * All five callbacks share one handler and this instance's fields, so one instance handles one
     * feed at a time.
     */
    public ConferencePresenterParser() {
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mPresenterCallback);
        mHandler.registerCallback(mAllPresenteritemsCallback);
        mHandler.registerCallback(mTranslationCallback);
        mHandler.registerCallback(mAllTranslationitemsCallback);
    }

    public void run() {
        Log.i(ConferencePresenterParser.class.getName(), "Reading Url: " + mFeedUrl);
        // One transaction spans the download and every insert, so a failure partway rolls back all
        // rows written during this run.
        mDatabase.mDb.beginTransaction();
        try {
            if (mOnProgress != null) {
                mOnProgress.setProgress(-1, 0, "Connecting...");
            }
            XMLReader myReader = new Driver();
            URL url = new URL(mFeedUrl);
            URLConnection urlConn = url.openConnection();
            // Read timeout of 60 seconds; the connect timeout keeps its default.
            urlConn.setReadTimeout(60000);
            myReader.setContentHandler(mHandler);
            myReader.parse(new InputSource(urlConn.getInputStream()));

            mSuccess = true;
        } catch (Exception e) {
            // Any exception from the connection, the parsing or the callback writes ends the run
            // as a failure.
            Log.e(getClass().getName(), "", e);
            mSuccess = false;
        } finally {
            // Marked successful only after a whole parse, so an error keeps the old rows.
            if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
            mDatabase.mDb.endTransaction();
        }
    }

    /**
     * True only after the last run finished parsing without an exception.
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
