/*
 * Runs on the IntentService worker thread and does nothing unless MainActivity currently holds an
 * instance. It downloads and parses a background XML feed into the singleton Database. Then,
 * whether or not that parse threw, it asks the main activity to build its geofences and switch
 * them on, in that order.
 */
package com.lorsalix.android.queeryme.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.rss.BackgroundParser;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class BackgroundTaskService extends IntentService {

    private static final String TAG = "BackgroundTaskService";

    public BackgroundTaskService() {
        super("BackgroundTaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e(TAG, "Processing background file...");

        // With no live MainActivity the intent is dropped: nothing is parsed and no fences are
        // touched.
        if (MainActivity.TheMainActivity!=null) {

            try {

                Log.e(TAG, "LOADING :: System Parsing with XML version " + Common.XML_VERSION);

                Database mDb = Database.getSingleton(getApplicationContext());
                BackgroundParser parser = new BackgroundParser(mDb);

                parser.setUrl("http://www.vendor.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_background.xml");
                // run() is called directly on this worker thread, so the fence calls below follow
                // the parse call rather than racing it.
                parser.run();

            } catch (Exception e) {
                // Parsing failures are ignored; the fences are still set up.
            }

            MainActivity.TheMainActivity.erectGeoFences();
            MainActivity.TheMainActivity.turnOnFences();
        }

    }

}
