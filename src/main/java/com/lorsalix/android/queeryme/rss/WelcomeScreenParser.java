/*
 * Downloads an XML list of welcome screens and rebuilds the WelcomeScreens and
 * WelcomeScreenTranslation tables from it inside one database transaction. run() empties both
 * tables, then streams the feed through an xmlpull Driver into an XMLActionParser that carries
 * four path callbacks. Each welcomescreen element starts a fresh field map and translation list,
 * which the child and translation callbacks then fill. When a welcomescreen closes, one
 * WelcomeScreens row is written, plus one translation row for each collected translation.
 * setDatabase and setUrl must be called before run(), and getSuccess() reports the outcome.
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class WelcomeScreenParser implements Runnable
{

    private static String                 TAG             = "WelcomeScreenParser";
    private String                        mUrl;
    private XMLActionParser               mHandler        = new XMLActionParser ();
    /**
     * Supplies mDb, the handle that run() and every callback write through; it must be set before
     * run(), which uses it on its first line.
     */
    private Database                      mDatabase;
    private boolean                       success         = false;
    /**
     * Child text of the welcome screen being parsed, keyed by child tag name; it is replaced at
     * each welcomescreen start, so values never carry over from one screen to the next.
     */
    private Map<String, String>           mCurrentWelcome;
    /**
     * Map for the translation element that is currently open; it is nulled at that element's end,
     * so the null check below drops translation children that arrive when no translation is open.
     */
    private Map<String, String>           mCurrentTranslation;
    /**
     * Finished translations of the current welcome screen, written to the database when that
     * screen closes.
     */
    private List<Map<String, String>>     mTranslationList;

    /**
     * Optional progress receiver; run() calls it once, with -1, 0 and a connecting message, before
     * opening the URL.
     */
    public LoadingProgressCallback mOnProgress;

    /**
     * Fires on each welcomescreen element itself: its start resets the per-screen state and its
     * end does all the writes for that screen.
     */
    private XMLActionCallback             mWelcomeCallback              = new XMLActionCallback (
                                                                            "rss/welcomescreens/welcomescreen")
                                                                        {
                                                                            @Override
                                                                            public void onElementStart (
                                                                                    String qName,
                                                                                    Attributes attributes)
                                                                            {
                                                                                mCurrentWelcome = new HashMap<String, String> ();
                                                                                mTranslationList = new LinkedList<Map<String, String>> ();
                                                                            }

                                                                            @Override
                                                                            public void onElementEnd (
                                                                                    String innerText)
                                                                            {
                                                                                ContentValues cvalues = new ContentValues ();
                                                                                // The id is parsed to an int because translation
                                                                                // rows store it as a number. Integer.valueOf throws
                                                                                // NumberFormatException when welcome_id is absent or
                                                                                // not numeric, before any row for this screen is
                                                                                // written. Example: welcome_id "7" gives welcomeid
                                                                                // 7, which is the id of the screen row and the
                                                                                // welcomeID of each translation row.
                                                                                int welcomeid = Integer.valueOf (mCurrentWelcome
                                                                                        .get ("welcome_id"));

                                                                                // The screen row gets the id and display order as
                                                                                // raw strings; title and body pass through
                                                                                // Utils.escapeEdgeHTML before they are stored.
                                                                                cvalues.put ("id", mCurrentWelcome
                                                                                        .get ("welcome_id"));
                                                                                cvalues.put ("display_order",
                                                                                        mCurrentWelcome.get ("welcome_order"));
                                                                                cvalues.put ("title", Utils.escapeEdgeHTML (mCurrentWelcome
                                                                                        .get ("welcome_title")));
                                                                                cvalues.put ("body", Utils.escapeEdgeHTML (mCurrentWelcome
                                                                                                    .get ("welcome_text")));
                                                                                // An exception from replace is caught with no
                                                                                // action, so the translation inserts below still run
                                                                                // for this screen.
                                                                                try
                                                                                {
                                                                                    // replace inserts the row or overwrites an existing
                                                                                    // row that has the same key.
                                                                                    mDatabase.mDb
                                                                                            .replace (
                                                                                                    "WelcomeScreens",
                                                                                                    null, cvalues);
                                                                                }
                                                                                catch (Exception e)
                                                                                {
                                                                                }
                                                                                
                                                                                // The translations are plain inserts tied to the
                                                                                // numeric welcome id. The delete in run() clears
                                                                                // the previous set.
                                                                                for (Map<String, String> translation : mTranslationList)
                                                                                {
                                                                                    // A new ContentValues for each translation, so that
                                                                                    // columns from the screen row or from the previous
                                                                                    // translation are not carried over.
                                                                                    cvalues = new ContentValues ();
                                                                                    cvalues.put ("welcomeID", welcomeid);
                                                                                    cvalues.put ("languageID", translation.get ("language_id"));
                                                                                    cvalues.put ("title", translation.get ("translation_title"));
                                                                                    cvalues.put ("body", translation.get ("translation_text"));
                                                                                    // Keys missing from a translation map become null
                                                                                    // column values, because Map.get returns null for
                                                                                    // them.
                                                                                    mDatabase.mDb.insert ("WelcomeScreenTranslation", null, cvalues);
                                                                                }
                                                                            }
                                                                        };

    /**
     * Stores each direct child of welcomescreen under its tag name, trimmed; for example, a
     * welcome_title with text " Hi " is stored as welcome_title -> "Hi". A repeated tag overwrites
     * the earlier value.
     */
    private XMLActionCallback             mWelcomeContentsCallback         = new XMLActionCallback (
                                                                            "rss/welcomescreens/welcomescreen/*")
                                                                        {
                                                                            private String mName;

                                                                            @Override
                                                                            public void onElementStart (
                                                                                    String qName,
                                                                                    Attributes attributes)
                                                                            {
                                                                                mName = qName;
                                                                            }

                                                                            @Override
                                                                            public void onElementEnd (
                                                                                    String innerText)
                                                                            {
                                                                                // Writes into the map that mWelcomeCallback created
                                                                                // when the enclosing welcomescreen started.
                                                                                mCurrentWelcome.put (
                                                                                        mName, innerText.trim ());
                                                                            }
                                                                        };
    /**
     * Fires on each translation element; at its end the finished map joins the current screen's
     * list.
     */
    private XMLActionCallback mTranslationCallback = new XMLActionCallback ("rss/welcomescreens/welcomescreen/translation")
                                                   {
                                                       @Override
                                                       public void onElementStart (String qName, Attributes attributes)
                                                       {
                                                           // A fresh map for each translation, so every list
                                                           // entry is a separate object.
                                                           mCurrentTranslation = new HashMap<String, String> ();
                                                       }

                                                       @Override
                                                       public void onElementEnd (String innerText)
                                                       {
                                                           mTranslationList.add (mCurrentTranslation);
                                                           mCurrentTranslation = null;
                                                       }
                                                   };
    /**
     * Collects the children of a translation, such as language_id, translation_title and
     * translation_text, under their tag names with the text trimmed.
     */
    private XMLActionCallback mAllTranslationitemsCallback = new XMLActionCallback ("rss/welcomescreens/welcomescreen/translation/*")
                                                            {
                                                                private String mName;

                                                                @Override
                                                                public void onElementStart (String qName, Attributes attributes)
                                                                {
                                                                    mName = qName;
                                                                }

                                                                @Override
                                                                public void onElementEnd (String innerText)
                                                                {
                                                                    if (mCurrentTranslation != null) {
                                                                        mCurrentTranslation.put (mName, innerText.trim ());
                                                                    }
                                                                }
                                                            };

    /**
     * All four callbacks are registered once here; every run() reuses mHandler with these same
     * callback objects.
     */
    public WelcomeScreenParser ()
    {
        mHandler.registerCallback (mWelcomeCallback);
        mHandler.registerCallback (mWelcomeContentsCallback);
        mHandler.registerCallback (mTranslationCallback);
        mHandler.registerCallback (mAllTranslationitemsCallback);
    }

    public void setDatabase (Database db)
    {
        mDatabase = db;
    }

    public void setUrl (String url)
    {
        mUrl = url;
    }

    /**
     * Parses synchronously on the calling thread. The existing welcome screens and their
     * translations are deleted first, inside the transaction.
     */
    @Override
    public void run ()
    {
        mDatabase.mDb.beginTransaction ();
        // Both tables are emptied before the download, so a successful run leaves only rows from
        // this feed, and screens missing from the feed disappear.
        mDatabase.mDb.delete ("WelcomeScreens", null, null);
        mDatabase.mDb.delete ("WelcomeScreenTranslation", null, null);
        try
        {
            if (mOnProgress != null)
            {
                mOnProgress.setProgress (-1, 0, "Connecting...");
            }
            Driver driver = new Driver ();
            URL u = new URL (mUrl);
            URLConnection urlc = u.openConnection ();
            // A read that stalls for sixty seconds throws, and the catch then leaves success
            // false.
            urlc.setReadTimeout (60000 /* milliseconds */);

            driver.setContentHandler (mHandler);
            // Every insert and replace happens in the callbacks during this call, inside the open
            // transaction.
            driver.parse (new InputSource (urlc.getInputStream ()));
            success = true;
        }
        catch (Exception e)
        {
            Log.e (TAG, "", e);
            success = false;
        }
        finally
        {
            // This runs in finally; only a finished parse is committed, so an exception keeps the
            // old rows.
            if (success) mDatabase.mDb.setTransactionSuccessful ();
            // endTransaction must run on every path to close the transaction; without the
            // successful mark, it rolls back the deletes together with any rows written so far.
            mDatabase.mDb.endTransaction ();
        }
    }

    /**
     * True only when the latest run() parsed the whole feed, which is also the only case in which
     * its changes were committed.
     */
    public boolean getSuccess ()
    {
        return success;
    }

}
