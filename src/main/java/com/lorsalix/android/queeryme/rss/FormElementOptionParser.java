/*
 * Downloads the form element option feed and rebuilds the FormElementOptions table from it. run
 * deletes every existing row inside a transaction, then parses the feed: the option-start callback
 * creates a new map, the child callback fills it by tag name, and the option-end callback writes
 * it with replace. The transaction is committed only if parsing ends without an exception, so the
 * delete and the new rows take effect together. setDatabase and setUrl must be called before run.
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
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class FormElementOptionParser implements Runnable {

    private static String TAG = "FormElementParser";

    private Database mDatabase;

    private String mFeedUrl;

    private String mLastFormOptionId;

    public LoadingProgressCallback mOnProgress;

    /**
     * Nothing in this class assigns it, so progress reports use a total of 0.
     */
    int mTotal = 0;

    private int mCounter = 0;

    private XMLActionParser mHandler = new XMLActionParser();
    private Map<String, String> mCurrentFormOptions;
    private boolean mSuccess = false;

    /**
     * Return true if the parser ran successfully
     * 
     * @return true if the parser ran successfully
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    /**
     * Stores one form element option once all of its data is parsed.
     */

    private XMLActionCallback mFormElementOptionCallback = new XMLActionCallback(
            "rss/options/option") {
        @Override
        public void onElementStart(String tag, Attributes attributes) {
            // New map per option, so values never carry over between options.
            mCurrentFormOptions = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String body) {
            if (mOnProgress != null) {
                // With no total parsed, the fifth option reports progress 5 of 0.
                mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
            }
            mLastFormOptionId = mCurrentFormOptions.get("option_id");

            ContentValues options = new ContentValues();

            options.put("id", mCurrentFormOptions.get("option_id"));

            options.put("element_id", mCurrentFormOptions.get("element_id"));
            options.put("name", mCurrentFormOptions.get("option_name"));

            // replace rather than insert, so a row clashing on a unique key is overwritten instead
            // of failing.
            mDatabase.mDb.replace("FormElementOptions", null, options);
        }
    };
    private XMLActionCallback mAllFormElementOptionsItemsCallback = new XMLActionCallback(
            "rss/options/option/*") {
        private String mName;

        @Override
        public void onElementStart(String tag, Attributes attributes) {
            mName = tag;
        }

        @Override
        public void onElementEnd(String body) {
            // Trimmed body stored under the child's tag; a repeated tag overwrites the earlier
            // value.
            mCurrentFormOptions.put(mName, body.trim());
        }
    };

    public FormElementOptionParser() {
        mHandler.registerCallback(mFormElementOptionCallback);
        mHandler.registerCallback(mAllFormElementOptionsItemsCallback);
    }

    public void setDatabase(Database db) {
        mDatabase = db;
    }

    @Override
    public void run() {

        Log.i(TAG, "Reading Url: " + mFeedUrl);
        mDatabase.mDb.beginTransaction();
        // remove the old records
        mDatabase.mDb.delete("FormElementOptions", null, null);

        try {
            if (mOnProgress != null) {
                mOnProgress.setProgress(-1, 0, "Connecting...");
            }

            Driver xr = new Driver();

            // Apply the ContentHandler to the XML-Reader
            xr.setContentHandler(mHandler);

            URL url = new URL(mFeedUrl);
            URLConnection urlConnection = url.openConnection();

            // Read timeout of 60 seconds; no connect timeout is set.
            urlConnection.setReadTimeout(60000);
            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Parsing has finished.
            mSuccess = true;
        } catch (Exception e) {
            Log.e(getClass().getName(), "", e);
            mSuccess = false;
        } finally {
            // Committed only after a whole parse, so a failure keeps the old options.
            if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
            mDatabase.mDb.endTransaction();
        }

    }

    public void setUrl(String feed) {
        mFeedUrl = feed;
    }

    public int getTotal() {
        return mTotal;
    }
}
