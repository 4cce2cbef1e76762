/*
 * Loads the user's photo entries from an XML feed into the MyPhotos table. run streams the URL
 * through a SAX driver. The child callback collects each photo's element values into
 * mCurrentPhoto, and the photo end callback writes an id, caption, status, type and category row
 * with replace. Nothing deletes earlier rows first, so photos absent from the feed stay stored.
 * setDatabase and setUrl must be called before run.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.util.Log;

import com.lorsalix.android.queeryme.LoadingProgressCallback;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

public class MyPhotosParser implements Runnable {

    private static final String TAG = "MyPhotosParser";

    private Database mDatabase;

    private String mFeedUrl;
    /**
     * No callback here sets this, so progress reports use 0 as the maximum.
     */
    int mTotal = 0;
    private int mCounter = 0;
    private XMLActionParser mHandler = new XMLActionParser();
    private boolean mSuccess = false;

    /**
     * Values of the photo being parsed, keyed by child element name.
     */
    private Map<String,String> mCurrentPhoto;

    public LoadingProgressCallback mOnProgress;

    public MyPhotosParser() {

        mHandler.registerCallback(mPhotoCallback);
        mHandler.registerCallback(mPhotoItemsCallback);
    }

    public void setDatabase(Database database) {
        mDatabase = database;
    }

    @Override
    public void run() {

        Log.i( TAG, "Reading Url: " + mFeedUrl );

        // All rows go in one transaction that is committed only after a whole parse.
        mDatabase.mDb.beginTransaction();

        try {

            if( mOnProgress != null ) { mOnProgress.setProgress(-1, 0, "Connecting..."); }

            // Connect to url
            Driver driver = new Driver();

            URL url = new URL( mFeedUrl );

            URLConnection connection = url.openConnection();
            // A read that stalls for 60 seconds throws into the catch, so nothing from this run is
            // committed.
            connection.setReadTimeout(60000); // Timeout in Milliseconds.
            driver.setContentHandler( mHandler );

            InputStream url_stream = connection.getInputStream();
            // Synchronous: all callbacks and their writes run before this returns.
            driver.parse(new InputSource( url_stream ) );

            mSuccess = true;

        } catch( Exception e ) {

            Log.e( this.getClass().getName(), "", e );
            mSuccess = false;

        } finally {
            if (mSuccess) mDatabase.mDb.setTransactionSuccessful();
            mDatabase.mDb.endTransaction();
        }
    }

    private XMLActionCallback mPhotoCallback = new XMLActionCallback( "rss/my_photos/photo" ) {

        @Override
        public void onElementStart(String localName, Attributes attributes) {

            // A fresh map for each photo, so one photo's values never leak into the next.
            mCurrentPhoto = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String body) {

            if( mOnProgress != null ) {
                // Counts photos written; with mTotal at 0, the reports read 1 of 0, 2 of 0, and so
                // on.
                mOnProgress.setProgress( ++mCounter , mTotal, "Loading...");
            }

            ContentValues values = new ContentValues();
            values.put("id", mCurrentPhoto.get("photo_id") );
            values.put("caption", mCurrentPhoto.get("caption") );
            values.put("status", mCurrentPhoto.get("status") );
            values.put("type", mCurrentPhoto.get("type") );
            values.put("category_id", mCurrentPhoto.get("category_id") );

            // replace swaps out a row that conflicts on a unique key instead of adding a
            // duplicate.
            mDatabase.mDb.replace("MyPhotos", null, values);

        }

    };

    private XMLActionCallback mPhotoItemsCallback = new XMLActionCallback( "rss/my_photos/photo/*" ) {

        private String mName;

        @Override
        public void onElementStart(String localName, Attributes attributes) {
            // Remembered for the end callback, which receives only the body.
            mName = localName;
        }

        @Override
        public void onElementEnd(String body) {
            // Trimmed text stored under the child's name; if a name repeats, the last value is
            // kept.
            mCurrentPhoto.put( mName, body.trim() );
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
