/*
 * Downloads the form element feed and rebuilds the FormElements and FormElementTranslation tables
 * from it. run clears both tables inside one transaction and then parses; element-start creates a
 * fresh field map and translation list, the child and translation callbacks fill them, and
 * element-end writes the element row followed by its translation rows. The rss/total callback sets
 * the count used for progress. Nothing is committed unless the whole parse ends without an
 * exception. setDatabase and setUrl must be called before run.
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
import org.xmlpull.v1.sax2.Driver;

/**
 * Replaces all form elements with the contents of the feed. Each element's translations are
 * written to FormElementTranslation, keyed by the element id.
 */
public class FormElementParser implements Runnable {

    private static String TAG = "FormElementParser";

    private Database mDatabase;

    private String mFeedUrl;

    /**
     * Id of the element most recently stored; also the key written into its translation rows.
     */
    private String mLastFormElementId;

    public LoadingProgressCallback mOnProgress;

    /**
     * Element count from rss/total; stays 0 if that element is missing or not an integer.
     */
    int mTotal = 0;

    /**
     * With a total of 25, the tenth element end reports progress 10 of 25.
     */
    private int mCounter = 0;

    private XMLActionParser mHandler = new XMLActionParser();
    private Map<String, String> mCurrentFormElement;
    private Map<String, String> mCurrentTranslation;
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
     * Translations of the element being parsed; replaced with a new list at each element start.
     */
    private List<Map<String, String>> mTranslationList;

    /**
     * Stores one form element and its translations once all of its data is parsed.
     */
    private XMLActionCallback mFormElementCallback = new XMLActionCallback("rss/elements/element") {
        @Override
        public void onElementStart(String tag, Attributes attributes) {
            // Both holders are recreated per element, so nothing leaks from the previous one.
            mCurrentFormElement = new HashMap<String, String>();
            mTranslationList = new LinkedList<Map<String, String>>();
        }

        @Override
        public void onElementEnd(String body) {
            if (mOnProgress != null) {
                // Incremented before the write, so the count includes the element being stored.
                mOnProgress.setProgress(++mCounter, mTotal, "Loading...");
            }
            // The element id keys both the replaced FormElements row and the FormElementTranslation
            // rows deleted and re-inserted below.
            mLastFormElementId = mCurrentFormElement.get("element_id");

            ContentValues form = new ContentValues();

            form.put("id", mCurrentFormElement.get("element_id"));

            form.put("form_id", mCurrentFormElement.get("form_id"));
            form.put("name", mCurrentFormElement.get("element_name"));
            form.put("instructions", mCurrentFormElement.get("element_instructions"));
            form.put("display_order", mCurrentFormElement.get("element_display_order"));
            form.put("type", mCurrentFormElement.get("element_type"));

            // replace overwrites a row that clashes on a unique key, so a repeated element id
            // keeps its last version.
            mDatabase.mDb.replace("FormElements", null, form);

            // Runs although run cleared the table, so an element id repeated within one feed
            // doesn't keep the earlier copy's translations.
            mDatabase.mDb.execSQL("DELETE FROM FormElementTranslation WHERE elementID=?",
                    new Object[]{mLastFormElementId});

            // The translations nested in this element, collected by the translation paths below.
            for (Map<String, String> translation : mTranslationList) {
                ContentValues values = new ContentValues();
                values.put("elementID", mLastFormElementId);

                // the translated name
                values.put("name", translation.get("translation_title"));

                // Only translation_title is stored; any other translation fields read into the map
                // are not written.
                mDatabase.mDb.insert("FormElementTranslation", null, values);
            }

        }
    };
    private XMLActionCallback mTotalCallback = new XMLActionCallback("rss/total") {
        @Override
        public void onElementEnd(String total) {
            try {
                // Integer.valueOf does not trim, so padded text throws, is caught and logged, and
                // leaves the total unchanged.
                mTotal = Integer.valueOf(total);
                if (mOnProgress != null) {
                    mOnProgress.setProgress(0, mTotal, "Loading...");
                }
            } catch (NumberFormatException e) {
                Log.e(EventParser.class.getName(), "Unable to parse as int: " + total, e);
            }
        }
    };
    private XMLActionCallback mAllFormElementitemsCallback = new XMLActionCallback(
            "rss/elements/element/*") {
        private String mName;

        @Override
        public void onElementStart(String tag, Attributes attributes) {
            // Tag of the child just started; its end stores the trimmed body under that name.
            mName = tag;
        }

        @Override
        public void onElementEnd(String body) {
            mCurrentFormElement.put(mName, body.trim());
        }
    };

    private XMLActionCallback mTranslationCallback = new XMLActionCallback(
            "rss/elements/element/translation") {
        @Override
        public void onElementStart(String tag, Attributes attributes) {
            mCurrentTranslation = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String body) {
            // add the translation to the current element's translation list
            mTranslationList.add(mCurrentTranslation);
            // Cleared so the null check in the child callback skips values arriving with no open
            // translation.
            mCurrentTranslation = null;
        }
    };

    private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback(
            "rss/elements/element/translation/*") {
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
     * Registers the five path callbacks on the shared handler.
     */
    public FormElementParser() {
        mHandler.registerCallback(mTotalCallback);
        mHandler.registerCallback(mFormElementCallback);
        mHandler.registerCallback(mAllFormElementitemsCallback);
        mHandler.registerCallback(mTranslationCallback);
        mHandler.registerCallback(mAllTranslationitemsCallback);
    }

    public void setDatabase(Database db) {
        mDatabase = db;
    }

    @Override
    public void run() {

        Log.i(TAG, "Reading Url: " + mFeedUrl);
        // The clearing deletes below share this transaction, so a failed parse restores the old
        // rows.
        mDatabase.mDb.beginTransaction();
        // remove the old records
        mDatabase.mDb.delete("FormElements", null, null);
        // The element translations, written again by the element callback.
        mDatabase.mDb.delete("FormElementTranslation", null, null);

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
            // Committed only after a whole parse, so a failure keeps the old elements.
            if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
            mDatabase.mDb.endTransaction();
        }

    }

    public void setUrl(String feed) {
        mFeedUrl = feed;
    }

    public int getTotal() {
        // 0 until rss/total has been parsed.
        return mTotal;
    }
}
