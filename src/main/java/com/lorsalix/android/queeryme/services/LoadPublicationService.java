package com.lorsalix.android.queeryme.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.rss.PublicationParser;

/**
 * Downloads one publication, named by the "pub_id" extra, one page file at a time. It stops once
 * DataVault holds pub.getPages() pages, a stop broadcast arrives, or a page fails to parse.
 * Progress and failure are reported as local broadcasts.
 */
public class LoadPublicationService extends IntentService {


    private static final String TAG = "LoadPublicationService";
    private Publication pub;
    /**
     * This is volatile because the receiver writes it on the main thread while the worker thread
     * reads it in the load loop.
     */
    private volatile boolean stop = false;


    /**
     * Calls the super IntentService(String) constructor with a name for the worker thread.
     */
    public LoadPublicationService() {
        super("MyIntentService");
    }

    public class StopReceiver extends BroadcastReceiver {

        public static final String ACTION_STOP = "stop";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Got the stop command!");
            stop = true;
        }
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {


        // IntentService reuses this instance for queued intents, so a stop from an earlier load
        // would otherwise end this one at once.
        stop = false;


        IntentFilter filter = new IntentFilter(StopReceiver.ACTION_STOP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        StopReceiver receiver = new StopReceiver();
        // Every return path below unregisters this receiver, and any new exit has to do the same.
        registerReceiver(receiver, filter);

        // Get the extras if there are any.
        Bundle extras = intent.getExtras();
        if(extras == null) {
            unregisterReceiver(receiver);
            return;
        }

        // What publication.
        int id = extras.getInt("pub_id");

        pub = DataVault.getPublication(id);

        if (pub==null) {
            unregisterReceiver(receiver);
            return;
        }

        Log.d(TAG, "Loading publication " + pub.getTitle() + " in service.");


        // Remove the old ones.
        DataVault.clearPages();

        updateProgress();

        int pageIndex = 0;
        boolean failed = false;

        // A stop ends the loop without setting failed, so a stopped load still sends the final
        // STATUS 1 update.
        while ((DataVault.getNumberOfPages(pub.getId()) < pub.getPages()) && !stop) {

            Log.d(TAG, "Loading more pages...we only have " + DataVault.getNumberOfPages(pub.getId()) + " and we need " + pub.getPages());

            PublicationParser parser = new PublicationParser(this);

            pageIndex++;

            // pageIndex starts at 1 on the first pass. For example, the third pass requests
            // "..._issue_<id>_pages_3.xml".
            String URL = "http://www.vendor.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_digitalpub_" + pub.getTitleID() + "_issue_" + pub.getId() + "_pages_" + pageIndex + ".xml";

            parser.setUrl(URL);

            // go!
            parser.run();

            // The parser parses, finds the pages.
            // Returns success if files are downloaded ok.
            if (!parser.getSuccess()) {
                failed = true;
                break;
            }        }


        // STATUS 0 means failure, and STATUS 1 from updateProgress means progress or completion.
        // Both carry the publication id under LOADUPDATE.
        if (failed) {

            // Tell the world.
            Intent localIntent = new Intent("com.lorsalix.android.BROADCAST")
                    // Puts the status into the Intent
                    .putExtra("com.lorsalix.android.STATUS", 0);

            localIntent.putExtra("com.lorsalix.android.LOADUPDATE", pub.getId());

            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

            unregisterReceiver(receiver);
            return;
        }

        updateProgress();

        // Done
        unregisterReceiver(receiver);

        Log.d(TAG, "Service ending...pub " + pub.getTitle());
    }


    /**
     * This reads pub, so it must only be called after pub has been loaded.
     */
    public void updateProgress() {

        Intent localIntent = new Intent("com.lorsalix.android.BROADCAST")
                // Puts the status into the Intent
                .putExtra("com.lorsalix.android.STATUS", 1);

        localIntent.putExtra("com.lorsalix.android.LOADUPDATE", pub.getId());

        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }
}
