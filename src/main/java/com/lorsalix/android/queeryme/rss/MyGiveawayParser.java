/*
 * Replaces the locally stored list of the user's giveaways with the one in an XML feed. run
 * deletes every MyGiveaways row and then streams the feed through a SAX driver. The giveaway
 * callbacks collect each entry's child values into a map and write an id and winner row when the
 * entry ends. The delete and the new rows share one transaction, and setDatabase and setUrl must
 * be called before run.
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

public class MyGiveawayParser implements Runnable {

    private static String TAG = "MyGiveawayParser";

    private Database mDatabase;

    private String mFeedUrl;
    /**
     * No callback here sets this, so it stays 0 and progress reports use 0 as the maximum.
     */
    int mTotal = 0;
    private int mCounter = 0;
    private XMLActionParser mHandler = new XMLActionParser();
    private boolean mSuccess = false;

    private Map<String,String> mCurrentGiveaway;

    public LoadingProgressCallback mOnProgress;

    public MyGiveawayParser() {

        mHandler.registerCallback(mGiveawayCallback);
        mHandler.registerCallback(mAllGiveawayitemsCallback);

    }

    public void setDatabase(Database database) {
        mDatabase = database;
    }

    @Override
    public void run() {

        // First kill previous list

        mDatabase.mDb.beginTransaction();
        // With a null where-clause, delete removes every row, so entries missing from the new feed
        // disappear once it commits.
        mDatabase.mDb.delete("MyGiveaways", null, null);

        Log.i( TAG, "Reading Url: " + mFeedUrl );

        // The transaction is committed in finally only after a whole parse; on an error the
        // previous list comes back.

        try {

            if( mOnProgress != null ) { mOnProgress.setProgress(-1, 0, "Connecting..."); }

            // Connect to url
            Driver driver = new Driver();

            URL url = new URL( mFeedUrl );

            URLConnection connection = url.openConnection();
            // A read that stalls for 60 seconds throws into the catch, and the transaction is
            // rolled back.
            connection.setReadTimeout(60000); // Timeout in Milliseconds.
            driver.setContentHandler( mHandler );

            InputStream url_stream = connection.getInputStream();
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

    private XMLActionCallback mGiveawayCallback = new XMLActionCallback( "rss/my_giveaways/giveaway" ) {

        @Override
        public void onElementStart(String localName, Attributes attributes) {

            // A new map for each giveaway, so values never carry over from the previous entry.
            mCurrentGiveaway = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String body) {

            if( mOnProgress != null ) {
                // Pre-increment; with mTotal still 0, the reports read 1 of 0, 2 of 0, and so on.
                mOnProgress.setProgress( ++mCounter , mTotal, "Loading...");
            }

            ContentValues values = new ContentValues();
            values.put("id", mCurrentGiveaway.get("giveaway_id") );
            values.put("winner", mCurrentGiveaway.get("winner") );

            // Only id and winner are stored; any other child values collected in the map are
            // ignored.
            mDatabase.mDb.replace("MyGiveaways", null, values);

        }

    };

    private XMLActionCallback mAllGiveawayitemsCallback = new XMLActionCallback( "rss/my_giveaways/giveaway/*" ) {

        private String mName;

        @Override
        public void onElementStart(String localName, Attributes attributes) {
            // The element name is kept for the end callback, which receives only the body.
            mName = localName;
        }

        @Override
        public void onElementEnd(String body) {
            // Trimmed value stored under the child's name; if a name repeats, the last value is
            // kept.
            mCurrentGiveaway.put( mName, body.trim() );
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
