package com.lorsalix.android.queeryme.rss;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.db.Database;

/**
 * Reads the background feed, an event feed of the app's geo-fenced events, into the Events table;
 * setUrl must be called before running.
 */
public class BackgroundParser extends EventParser {

    public BackgroundParser(Database db) {
        // Always built for Common.APPLICATION_ID with the given database, so only the URL is left
        // to set.
        super(Common.APPLICATION_ID);
        setDatabase(db);
    }
}
