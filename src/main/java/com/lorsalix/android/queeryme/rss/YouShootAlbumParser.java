/*
 * Downloads an XML list of photo categories and upserts one YouShootAlbums row per category inside
 * a single transaction. run() streams the feed through an xmlpull Driver into an XMLActionParser
 * with two callbacks. One collects each category's children into a map; the other reports progress
 * and writes that map as a row when the category closes. Existing rows are not deleted first, so
 * categories missing from the feed remain in the table. setDatabase and setUrl must be called
 * before run(), and getSuccess() gives the outcome.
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

public class YouShootAlbumParser implements Runnable
{
    private String                  mFeedUrl;
    private Map<String, String>     mCurrentPhotoalbum;
    /**
     * Must be set before run(), which opens the transaction on mDb straight away.
     */
    private Database                mDatabase;

    /**
     * Package-private, returned by getTotal() and passed as the total with each progress update.
     */
    int                             mTotal             = 0;
    /**
     * Incremented before each progress call, so the first finished category reports 1 and the
     * second reports 2; run() does not reset it.
     */
    private int                     counter            = 0;

    private XMLActionParser         mHandler           = new XMLActionParser ();
    public LoadingProgressCallback  mOnProgress;

    private boolean                 success            = false;

    /**
     * Fires on each category element: its start gives the category a fresh map, and its end
     * reports progress and writes the row.
     */
    private XMLActionCallback       mCategoryCallback  = new XMLActionCallback ("rss/photo_categories/category")
                                                       {
                                                           @Override
                                                           public void onElementStart (String qName, Attributes attributes)
                                                           {
                                                               mCurrentPhotoalbum = new HashMap<String, String> ();
                                                           }
                                                           
                                                           @Override
                                                           public void onElementEnd (String innerText)
                                                           {
                                                               if (mOnProgress != null)
                                                               {
                                                                   mOnProgress.setProgress (++counter, mTotal, "Loading...");
                                                               }
                                                               
                                                               // Columns come from the category's child tags, and a
                                                               // missing child gives a null value; replace
                                                               // overwrites an existing row with the same key, so
                                                               // running again updates albums in place.
                                                               ContentValues cv = new ContentValues ();
                                                               cv.put ("id", mCurrentPhotoalbum.get ("category_id"));
                                                               cv.put ("name", mCurrentPhotoalbum.get ("category_name"));
                                                               cv.put ("display_order", mCurrentPhotoalbum.get ("category_display_order"));
                                                               cv.put ("summary", mCurrentPhotoalbum.get ("category_summary"));
                                                               cv.put ("count", mCurrentPhotoalbum.get ("category_total"));
                                                               
                                                               mDatabase.mDb.replace ("YouShootAlbums", null, cv);
                                                           }
                                                       };

    private XMLActionCallback       mAllPhotoCategoryItemsCallback = new XMLActionCallback ("rss/photo_categories/category/*")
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
                                                                           // Stores the trimmed text under the child's tag
                                                                           // name; for example, category_total " 12 " becomes
                                                                           // "12", which is later written as the count column.
                                                                           // The map comes from the category's start.
                                                                           mCurrentPhotoalbum.put (mName, innerText.trim ());
                                                                       }
                                                                   };

    public YouShootAlbumParser ()
    {

        // Both callbacks are registered once; every run() reuses the same handler and callbacks.
        mHandler.registerCallback (mCategoryCallback);
        mHandler.registerCallback (mAllPhotoCategoryItemsCallback);
    }

    public void setDatabase (Database db)
    {
        mDatabase = db;
    }

    /**
     * Parses synchronously on the calling thread. All upserts share one transaction, which the
     * finally block marks successful only after a whole parse.
     */
    @Override
    public void run ()
    {
        Log.i (PhotoAlbumParser.class.getName (), "Reading Url: " + mFeedUrl);
        mDatabase.mDb.beginTransaction ();
        try
        {
            if (mOnProgress != null)
            {
                mOnProgress.setProgress (-1, 0, "Connecting...");
            }
            Driver driver = new Driver ();
            URL u = new URL (mFeedUrl);
            URLConnection urlc = u.openConnection ();
            // A read that stalls for sixty seconds throws, and the catch then leaves success
            // false.
            urlc.setReadTimeout (60000 /* milliseconds */);

            driver.setContentHandler (mHandler);
            // Progress updates and row writes happen in the callbacks during this call.
            driver.parse (new InputSource (urlc.getInputStream ()));
            success = true;
        }
        catch (Exception e)
        {
            Log.e (getClass ().getName (), "", e);
            success = false;
        }
        finally
        {
            // On a failed run, endTransaction discards every album row written during that run,
            // including rows already reported as loaded.
            if (success) mDatabase.mDb.setTransactionSuccessful ();
            mDatabase.mDb.endTransaction ();
        }
    }

    public boolean getSuccess ()
    {
        return success;
    }

    public void setUrl (String feed)
    {
        mFeedUrl = feed;
    }

    /**
     * Returns the total passed with progress reports, which is 0 unless it has been assigned.
     */
    public int getTotal ()
    {
        return mTotal;
    }
}
