/*
 * Serves app content from a local SQLite database through raw queries, and reloads that content by
 * giving feed parsers the shared database handle and a feed URL. init must run first to set the
 * handle. setLanguage then resolves the device language to a row id, and most getters use that id
 * to fetch an optional translation cursor, which they pass with the main row cursor into the model
 * constructor. Each refresh either runs its parser on the calling thread or wraps it in a
 * LoadTask, which runs it in the background and then reports a data set name to a DataSetNotifier.
 * Several refreshers decide whether to reload from row counts and from timestamps kept in the
 * default SharedPreferences.
 */
package com.lorsalix.android.queeryme.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.rss.BizCategoryParser;
import com.lorsalix.android.queeryme.rss.BizParser;
import com.lorsalix.android.queeryme.rss.BlogParser;
import com.lorsalix.android.queeryme.rss.BloggerParser;
import com.lorsalix.android.queeryme.rss.CityParser;
import com.lorsalix.android.queeryme.rss.ConferenceCategoryParser;
import com.lorsalix.android.queeryme.rss.ConferenceEventParser;
import com.lorsalix.android.queeryme.rss.ConferencePresenterParser;
import com.lorsalix.android.queeryme.rss.ConferenceTrackParser;
import com.lorsalix.android.queeryme.rss.EventCategoryParser;
import com.lorsalix.android.queeryme.rss.EventParser;
import com.lorsalix.android.queeryme.rss.HotelParser;
import com.lorsalix.android.queeryme.rss.MovieParser;
import com.lorsalix.android.queeryme.rss.MovieScreeningParser;
import com.lorsalix.android.queeryme.rss.MyPhotosParser;
import com.lorsalix.android.queeryme.rss.PhotoAlbumParser;
import com.lorsalix.android.queeryme.rss.PublicationListParser;
import com.lorsalix.android.queeryme.rss.SponsorCategoryParser;
import com.lorsalix.android.queeryme.rss.SponsorParser;
import com.lorsalix.android.queeryme.rss.StoryParser;
import com.lorsalix.android.queeryme.rss.WelcomeScreenParser;
import com.lorsalix.android.queeryme.rss.YouShootAlbumParser;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Data Vault
 *
 * This is a repository for all app data.
 */
public class DataVault {
    private static final String TAG = "DataVault";
    /**
     * Database handle set by init and shared by every method; queries go through its mDb member.
     * All methods except getArticleList dereference it directly, so init must have run before any
     * of them is called.
     */
    private static Database db;
    /**
     * Id of the welcome screen that getNextWelcome returned last, held only in memory. -1 means
     * none has been shown yet, so the first call starts at the lowest display_order.
     */
    private static int lastWelcomeID = -1;
    /**
     * Display name of the default locale as last read by setLanguage. Here it is only matched
     * against the Language table and written to the log.
     */
    private static String language = "English";
    /**
     * _id of the Language row that matches the device language, or -1 when setLanguage found no
     * match or has not run. While it is -1 every getter skips its translation query and passes
     * null as the translation cursor.
     */
    private static int languageID = -1;

    /**
     * Turns a Runnable, here always a feed parser, into an AsyncTask. run() executes on a
     * background thread, and afterwards the data set name is delivered to the notifier on the UI
     * thread. The name lets one notifier tell apart several loads started together, for example
     * "blogs" and "bloggers" from refreshBlogs.
     */
    static class LoadTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Key passed to DataSetNotifier.dataSetChanged when the task finishes.
         */
        private String name;
        private Runnable runnable;
        /**
         * May be null; the load then completes without telling anyone.
         */
        private DataSetNotifier notifier;

        public LoadTask(String name, Runnable runnable, DataSetNotifier notifier) {
            this.name = name;
            this.runnable = runnable;
            this.notifier = notifier;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is always true, so on this path nothing checks whether the parser
            // succeeded; only the foreground branches of the refresh methods read getSuccess.
            runnable.run();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The name is sent even if the parser failed, so listeners must re-query the tables
            // rather than assume new rows arrived.
            if (notifier != null) {
                notifier.dataSetChanged(name);
            }
        }
    }

    //
    // General Items
    //

    /**
     * Init - Call this to set up the data vault to get data.
     * @param c Context
     */
    public static void init(Context c) {
        // Stores whatever Database.getSingleton returns for this context. Later calls only replace
        // the handle, so calling init more than once does not reset the other static state.
        db = Database.getSingleton(c);
    }

    /**
     * Empties the tables for sponsors, stories, photo albums, blogs, movies, all publications,
     * maps and screens, together with their translation tables. Businesses, events, cities,
     * welcome screens, my-photos, YouShoot albums and pages are left in place; they have their own
     * clear methods.
     */
    public static void reset() {
        clearSponsors();
        clearArticles();
        clearPhotoAlbums();
        clearBlogs();
        clearMovies();
        clearPublications();
        clearMaps();
        clearScreens();
    }

    /**
     * Reads the language name from the default locale, in that locale's own language: a German
     * device yields "Deutsch", not "German". The Language table must store names in that form for
     * a match to be found.
     */
    public static void setLanguage() {
        // Only the name is logged here; the id lookup below decides whether translations are used.
        language = Locale.getDefault().getDisplayLanguage();
        Log.e(TAG, "Language is " + language);

        // Set the language ID variable for fast access
        Cursor c = db.mDb.rawQuery("SELECT * FROM Language WHERE lower(language) = lower(?)", new String[]{language});
        // The match ignores case because lower() is applied to both sides. If several rows share a
        // name, the first row SQLite returns wins.
        if (c.moveToFirst()) {
            languageID = c.getInt(c.getColumnIndex("_id"));
            Log.e(TAG, "Found the proper language ID for " + language + ":" + languageID);
        } else {
            // The id is reset to -1 instead of being left alone, so switching to a language with
            // no row turns translations off rather than keeping the previous language.
            languageID = -1;
        }
        c.close();
    }

    public static int getLanguageID() {
        return languageID;
    }

    /**
     * Returns the "other" column of the LanguageTranslation row whose english column equals the
     * input exactly, for the current language. With no language set, or no matching row, the input
     * comes back unchanged; for example, getSponsorList passes "Our Sponsors" through here.
     */
    public static String translateString(String originalString) {
        if (languageID != -1) {
            Cursor c = db.mDb.rawQuery("SELECT * FROM LanguageTranslation WHERE languageID = ? AND english = ?", new String[]{"" + languageID, originalString});
            if (c.moveToFirst()) {
                originalString = c.getString(c.getColumnIndex("other"));
                c.close();
            }
            c.close();
        }

        return originalString;
    }

    /**
     * Takes aboutPublisher from the first Application row, then replaces it with the
     * ApplicationTranslation value when the current language has a row there. It returns an empty
     * string only when the Application table has no row and no translation row is found.
     */
    public static String getPublisherInfo() {
        String s = "";
        String q = "SELECT * FROM Application";
        Cursor c = db.mDb.rawQuery(q, new String[]{});
        if (c.moveToFirst()) {
            s = c.getString(c.getColumnIndex("aboutPublisher"));
        }
        c.close();

        // The translation query runs after the base value is read, so the translated text wins
        // whenever a row exists.
        if (languageID != -1) {
            q = "SELECT * FROM ApplicationTranslation WHERE languageID = ?";
            c = db.mDb.rawQuery(q, new String[]{"" + languageID});
            if (c.moveToFirst()) {
                s = c.getString(c.getColumnIndex("aboutPublisher"));
            }
            c.close();
        }

        return s;
    }

    //
    // Ads
    //

    public static boolean useAds() {
        // Ads default to on. They are turned off only when the first System row's ads value equals
        // "0" after Utils.cleanupTextField; with no System row at all, ads stay on.
        boolean ads = true;

        Cursor cursor = db.mDb.rawQuery("SELECT ads FROM System", new String[]{});
        try {
            if (cursor.moveToFirst()) {
                if (Utils.cleanupTextField(cursor.getString(0)).equals("0")) ads = false;
            }
        } finally {
            cursor.close();
        }

        return ads;
    }

    /**
     * Same rule as useAds, applied to the ads_stories column: only a cleaned value of "0" turns
     * story ads off, and a missing System row leaves them on.
     */
    public static boolean useStoryAds() {
        boolean ads = true;

        Cursor cursor = db.mDb.rawQuery("SELECT ads_stories FROM System", new String[]{});
        try {
            if (cursor.moveToFirst()) {
                if (Utils.cleanupTextField(cursor.getString(0)).equals("0")) ads = false;
            }
        } finally {
            cursor.close();
        }

        return ads;
    }

    /**
     * Returns the first System row's ad_frequency, or 0 when the System table is empty.
     */
    public static int getAdFrequency() {
        int adFrequency = 0;

        Cursor cursor = db.mDb.rawQuery("SELECT ad_frequency FROM System", new String[]{});
        try {
            if (cursor.moveToFirst()) {
                adFrequency = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        return adFrequency;
    }

    /**
     * Joins the two codes into a path, so network "123" and publisher "abc" give "/123/abc". It
     * returns null when the System table has no row.
     */
    public static String getAdCode() {
        String adCode = null;

        Cursor cursor = db.mDb.rawQuery("SELECT dfpNetworkCode, dfpPublisherCode FROM System", new String[]{});
        try {
            if (cursor.moveToFirst()) {
                adCode = "/" + cursor.getString(0) + "/" + cursor.getString(1);
            }
        } finally {
            cursor.close();
        }

        return adCode;
    }

    /**
     * dfpNetworkCode alone from the first System row; null when the table is empty.
     */
    public static String getAdNetworkCode() {
        String adCode = null;

        Cursor cursor = db.mDb.rawQuery("SELECT dfpNetworkCode FROM System", new String[]{});
        try {
            if (cursor.moveToFirst()) {
                adCode = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return adCode;
    }

    /**
     * dfpPublisherCode alone from the first System row; null when the table is empty.
     */
    public static String getAdPublisherCode() {
        String adCode = null;

        Cursor cursor = db.mDb.rawQuery("SELECT dfpPublisherCode FROM System", new String[]{});
        try {
            if (cursor.moveToFirst()) {
                adCode = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return adCode;
    }

    //
    // Smart TabBar Items
    //

    public static List<SmartMenuItem> getSmartMenuItems() {
        // Builds one SmartMenuItem per TabBarTab row, in displayOrder. For each tab it queries
        // TabBarTabTranslation by the tab's _id and the current language; a query with no rows is
        // replaced by null, so the constructor receives either a cursor already on a translation
        // row or null.
        ArrayList<SmartMenuItem> l = new ArrayList<SmartMenuItem>();

        String queryString = "SELECT * FROM TabBarTab ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            Cursor xlate = null;
            // Translation queries run only while a language id is known; otherwise xlate stays
            // null and the item uses the base row only.
            if (languageID != -1) {
                String s = "SELECT * FROM TabBarTabTranslation WHERE tabID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) xlate = null;
            }
            SmartMenuItem mi = new SmartMenuItem(c, xlate);
            // The translation cursor is closed right after construction, so SmartMenuItem has to
            // take everything it needs from it inside its constructor.
            if (xlate != null) xlate.close();
            l.add(mi);
        }
        c.close();

        return l;
    }

    /**
     * Returns the sub-tabs of one parent tab, in displayOrder. Translations come from the same
     * TabBarTabTranslation table as top-level tabs, looked up with the row's subTabID as the
     * tabID.
     */
    public static List<SmartMenuSubItem> getSmartMenuSubItems(int parent) {
        ArrayList<SmartMenuSubItem> l = new ArrayList<SmartMenuSubItem>();

        String queryString = "SELECT * FROM TabBarSubTab WHERE tabID = ? ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + parent});
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("subTabID"));
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM TabBarTabTranslation WHERE tabID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) xlate = null;
            }
            SmartMenuSubItem mi = new SmartMenuSubItem(c, xlate);
            if (xlate != null) xlate.close();
            l.add(mi);
        }
        c.close();

        return l;
    }

    /**
     * Returns the tab with the given _id and its translation for the current language, or null
     * when no such tab exists.
     */
    public static SmartMenuItem getSmartMenuItem(int id) {
        SmartMenuItem mi = null;

        String queryString = "SELECT * FROM TabBarTab WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM TabBarTabTranslation WHERE tabID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            mi = new SmartMenuItem(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();

        return mi;
    }

    //
    // Welcome Screens functions
    //

    public static boolean refreshWelcomes(DataSetNotifier notifier, boolean background) {
        // Always fetches, with no freshness check. In background mode it returns true as soon as
        // the task starts, which says nothing about whether the load worked. In foreground mode it
        // runs the parser on the calling thread and returns getSuccess.
        WelcomeScreenParser parser = new WelcomeScreenParser();
        parser.setDatabase(db);

        boolean loaded = false;
        String URL;

        // The feed URL is built from Common.XML_VERSION, Common.APPLICATION_ID and a fixed suffix;
        // every refresh method below follows the same pattern.
        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_welcomescreens.xml";
        parser.setUrl(URL);
        if (background) {
            LoadTask task = new LoadTask("welcomes", parser, notifier);
            task.execute();
            loaded = true;
        } else {
            parser.run();
            loaded = parser.getSuccess();
        }

        return loaded;
    }

    /**
     * Counts rows by running a full SELECT and reading the cursor count.
     */
    public static int numWelcomes() {
        String queryString = "SELECT * FROM WelcomeScreens";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * Cycles through welcome screens in display_order, one per call. It scans for lastWelcomeID
     * and steps one row past it, wrapping to the first row after the last. Example: ids 4, 7, 9 in
     * order with lastWelcomeID 9: the scan stops on 9, moveToNext fails, and id 4 is returned. An
     * empty table returns null and leaves lastWelcomeID unchanged.
     */
    public static Welcome getNextWelcome() {
        Welcome welcome = null;
        boolean found = false;
        int currentID = -1;

        String queryString = "SELECT * FROM WelcomeScreens ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        // Without this check, moveToFirst below would fail on an empty table and the id read would
        // throw.
        if (c.getCount() != 0) {
            while (c.moveToNext()) {
                currentID = c.getInt(c.getColumnIndex("id"));
                // When the match is found the loop breaks with the cursor still on that row, so
                // the moveToNext below lands on the screen that follows it.
                if (currentID == lastWelcomeID) {
                    found = true;
                    break;
                }
            }
            // When the id is not found (the first call, or the last shown row has been deleted),
            // the rotation restarts at the first screen.
            if (found == false) {
                c.moveToFirst();
            } else {
                if (c.moveToNext() == false) {
                    c.moveToFirst();
                }
            }
            // The id is read again because the cursor has moved since the scan loop.
            currentID = c.getInt(c.getColumnIndex("id"));

            Cursor xlate = null;
            // The translation is looked up by the id of the screen being returned, not the one
            // shown before.
            if (languageID != -1) {
                String s = "SELECT * FROM WelcomeScreenTranslation WHERE welcomeID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + currentID, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            welcome = new Welcome(c, xlate);
            if (xlate != null) xlate.close();

            c.close();
            // The id is saved only after a welcome has been built, so the next call moves on to
            // the screen after this one.
            lastWelcomeID = currentID;
            return welcome;
        }
        return welcome;
    }

    //
    // City functions
    //
    public static boolean needToRefreshCities(Context c) {

        // True when no cities are stored, or when more than Common.ONE_DAY has passed, in the same
        // units as currentTimeMillis, since the "last_city_load" value that refreshCities writes.
        // A missing key reads as 0, so stored cities with no timestamp count as stale. Nothing is
        // loaded here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        long now = System.currentTimeMillis();
        long then;
        boolean needRefresh = false;

        // An empty table needs a load whatever the timestamp says.
        if (getNumCities() == 0) {
            needRefresh = true;
        } else {
            then = prefs.getLong("last_city_load", 0);
            if ((now - then) > Common.ONE_DAY) {
                needRefresh = true;
            }
        }

        return needRefresh;
    }

    public static void refreshCities(Context c, DataSetNotifier notifier, boolean force, boolean background) {
        // Decides staleness the same way as needToRefreshCities, and force also sets the flag. No
        // check below ever clears it, so force=true always reloads.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        long now = System.currentTimeMillis();
        long then;
        boolean needRefresh = false;

        if (force) {
            needRefresh = true;
        }

        // Runs even when force is set; it can only add reasons to reload, never remove one.
        if (getNumCities() == 0) {
            needRefresh = true;
        } else {
            then = prefs.getLong("last_city_load", 0);
            if ((now - then) > Common.ONE_DAY) {
                needRefresh = true;
            }
        }

        // The notifier hears "cities" only when the background path was taken.
        if (needRefresh) {
            Log.e(TAG, "LOADING :: Cities");
            CityParser parser = new CityParser();
            parser.setDatabase(db);
            String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_cities.xml";
            parser.setUrl(URL);
            // In background mode this returns before the parser runs, so callers should wait for
            // the notifier instead of reading Cities right away.
            if (background) {
                LoadTask task = new LoadTask("cities", parser, notifier);
                task.execute();
            } else {
                parser.run();
            }

            // The current time is saved once the load has been started or run, so another call
            // within a day will not reload unless forced or the table is empty.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_city_load", now);
            editor.commit();
        }
    }

    /**
     * Returns the city whose name matches exactly, compared as SQL text, or null when there is
     * none.
     */
    public static City getCity(String name) {
        City city = null;
        String queryString = "SELECT * FROM Cities WHERE name=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{name});
        if (c.moveToFirst()) {
            city = new City(c);
        }
        c.close();
        return city;
    }

    /**
     * Counts by loading every row of Cities; hasCities and both refresh checks rely on this.
     */
    public static int getNumCities() {
        String queryString = "SELECT * FROM Cities";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * True when at least one city row exists.
     */
    public static boolean hasCities() {
        return (getNumCities() > 0);
    }

    /**
     * Every city, sorted by name.
     */
    public static List<City> getCities() {
        ArrayList<City> l = new ArrayList<City>();

        String queryString = "SELECT * FROM Cities ORDER BY name";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            City city = new City(c);
            l.add(city);
        }
        c.close();

        return l;
    }

    /**
     * Returns the first city by name, or null when the table is empty.
     */
    public static City getFirstCity() {
        City city = null;

        String queryString = "SELECT * FROM Cities ORDER BY name LIMIT 1";
        Cursor c = db.mDb.rawQuery(queryString, new String[] {});
        if (c.moveToFirst()) {
            city = new City(c);
        }
        c.close();

        return city;
    }

    /**
     * Picks the city with the smallest |Δlat| + |Δlon|, measured in raw degrees rather than as a
     * true distance. Example: from (40, -74), a city at (41, -74) scores 1.0 and one at (40.5,
     * -74.8) scores 1.3, so the first is chosen.
     */
    public static City getNearestCity(double lat, double lon) {
        City city = null;

        // Find nearest to current lat/lon
        double dist = 1000000000;
        double latd, lond, f;
        String queryString = "SELECT * FROM Cities";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        // The starting distance, 1e9, is far above the largest possible score (180 + 360 = 540),
        // so the first city always replaces it. A null result therefore means the table is empty.
        while (c.moveToNext()) {
            City tc = new City(c);
            latd = Math.abs(lat - tc.getLatitude());
            lond = Math.abs(lon - tc.getLongitude());
            f = latd + lond;

            // Compare to current distance
            if (f < dist) {
                // The comparison is strict, so on a tie the city that came earlier in the scan is
                // kept.
                dist = f;
                city = tc;
            }
        }
        c.close();

        return city;
    }

    //
    // Businesses
    //

    public static void clearBusinesses() {
        // Empties five business tables, including the category links and the city links. After
        // this getNumBusinesses is 0, so the next refreshBusinesses loads again whatever its
        // timestamp says.
        db.mDb.execSQL("DELETE FROM Businesses");
        db.mDb.execSQL("DELETE FROM BusinessCategory");
        db.mDb.execSQL("DELETE FROM BusinessCustomFields");
        db.mDb.execSQL("DELETE FROM BusinessCategoryCities");
        db.mDb.execSQL("DELETE FROM BusinessCategoryMap");
    }

    /**
     * Counts business rows; refreshBusinesses uses a result of 0 to force a load.
     */
    public static int getNumBusinesses() {
        String queryString = "SELECT * FROM Businesses";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    public static boolean hasBusinesses() {
        return (getNumBusinesses() > 0);
    }

    /**
     * Loads the business feed for cityCode. A single "last_biz_load" timestamp covers every city,
     * so asking for a different city within a day does not reload unless force is set or the table
     * is empty. It returns false only when a foreground run fails; the background path always
     * returns true.
     */
    public static boolean refreshBusinesses(Context c, int cityCode, DataSetNotifier notifier, boolean force, boolean background) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        long now = System.currentTimeMillis();
        long then;
        boolean needRefresh = false;

        if (force) {
            needRefresh = true;
        }

        // The row-count and timestamp checks run even when force is set; they can only set the
        // flag.
        if (getNumBusinesses() == 0) {
            needRefresh = true;
        } else {
            then = prefs.getLong("last_biz_load", 0);
            if ((now - then) > Common.ONE_DAY) {
                needRefresh = true;
            }
        }

        if (needRefresh) {
            Log.e(TAG, "LOADING :: Businesses");
            BizParser parser = new BizParser();
            parser.setDatabase(db);
            String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_businesses_" + cityCode + ".xml";
            parser.setUrl(URL);
            // In background mode the load's outcome is never checked here; the method returns true
            // and the notifier later hears "businesses".
            if (background) {
                LoadTask task = new LoadTask("businesses", parser, notifier);
                task.execute();
            } else {
                parser.run();
                // On a foreground failure the method returns before the timestamp is written, so
                // the next call tries again.
                if (!parser.getSuccess()) {
                    return false;
                }
            }

            // The timestamp is written only after a successful foreground run or once a background
            // task has started.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_biz_load", now);
            editor.commit();
        }
        return true;
    }

    /**
     * Returns the business with that id, or null when there is none.
     */
    public static Business getBusiness(int id) {
        Business b = null;
        String queryString = "SELECT * FROM Businesses WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});
        if (c.moveToFirst()) {
            b = new Business(c);
        }
        c.close();
        return b;
    }

    /**
     * Joins Businesses with BusinessCategoryMap, so a business with no map row never appears. A
     * category of 0 means all categories. Rows are sorted by name, ignoring case.
     */
    public static List<Business> getBusinessList(int category) {
        ArrayList<Business> l = new ArrayList<Business>();
        ArrayList<Integer> check = new ArrayList<Integer>();

        String query;
        Cursor c;
        // With category 0, a business linked to several categories comes back once per link; the
        // de-duplication below keeps only its first row.
        if (category == 0) {
            query = "SELECT * FROM Businesses,BusinessCategoryMap WHERE id = business_id ORDER BY name COLLATE NOCASE ASC";
            c = db.mDb.rawQuery(query, new String[] {});
        } else {
            query = "SELECT * FROM Businesses,BusinessCategoryMap WHERE id = business_id and category_id = ? ORDER BY name COLLATE NOCASE ASC";
            c = db.mDb.rawQuery(query, new String[] {""+category});
        }
        // Example: business 5 linked to categories 2 and 3 produces two joined rows, but the check
        // list lets only the first into the result, so the alphabetical order is kept.
        while (c.moveToNext()) {
            Business b = new Business(c);
            // check holds the ids already added; contains compares Integer values with equals, so
            // boxing each id is harmless.
            if (!check.contains(new Integer(b.getId()))) {
                l.add(b);
                check.add(new Integer(b.getId()));
            }
        }
        c.close();

        return l;
    }

    public static int getNumBusinessCategories() {
        String queryString = "SELECT * FROM BusinessCategory";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    public static boolean hasBusinessCategories() {
        return (getNumBusinessCategories() > 0);
    }

    /**
     * Returns the BusinessCategory with that id, or null when there is none.
     */
    public static BusinessCategory getBusinessCategory(int cat_id) {
        BusinessCategory bc = null;
        String query = "SELECT * FROM BusinessCategory WHERE id  = ?";
        Cursor c = db.mDb.rawQuery(query, new String[] {""+cat_id});
        if (c.moveToFirst()) {
            bc = new BusinessCategory(c);
        }
        c.close();

        return bc;
    }

    /**
     * Finds one category of a business in two steps: the first map row with LIMIT 1 (without ORDER
     * BY, so SQLite decides which row comes first when there are several), then that category's
     * row. It returns null when there is no map row or the category row is missing.
     */
    public static BusinessCategory getBusinessCategoryOfBusiness(int business_id) {
        BusinessCategory bc = null;
        int catid = -1;

        String query = "SELECT * FROM BusinessCategoryMap WHERE business_id  = ? LIMIT 1";
        Cursor c = db.mDb.rawQuery(query, new String[]{""+business_id});
        if (c.moveToFirst()) {
            catid = c.getInt(c.getColumnIndex("category_id"));
        }
        c.close();
        // -1 is the marker for "no map row found", so the second query is skipped.
        if (catid == -1) {
            bc = null;
        } else {
            query = "SELECT * FROM BusinessCategory WHERE id  = ? LIMIT 1";
            c = db.mDb.rawQuery(query, new String[]{""+catid});
            if (c.moveToFirst()) {
                bc = new BusinessCategory(c);
            }
            c.close();
        }

        return bc;
    }

    /**
     * Same reload rules as refreshBusinesses, using the "last_bizcat_load" key and the notifier
     * name "biz_categories". The feed does not depend on the city.
     */
    public static boolean refreshBusinessCategories(Context c, DataSetNotifier notifier, boolean force, boolean background) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        long now = System.currentTimeMillis();
        long then;
        boolean needRefresh = false;

        if (force) {
            needRefresh = true;
        }

        if (getNumBusinessCategories() == 0) {
            needRefresh = true;
        } else {
            then = prefs.getLong("last_bizcat_load", 0);
            if ((now - then) > Common.ONE_DAY) {
                needRefresh = true;
            }
        }

        if (needRefresh) {
            Log.e(TAG, "LOADING :: Business Categories");
            BizCategoryParser parser = new BizCategoryParser();
            parser.setDatabase(db);
            String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_business_categories.xml";
            parser.setUrl(URL);
            // In background mode the method returns true at once; getSuccess is checked only on
            // the foreground path.
            if (background) {
                LoadTask task = new LoadTask("biz_categories", parser, notifier);
                task.execute();
            } else {
                parser.run();
                if (!parser.getSuccess()) {
                    return false;
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_bizcat_load", now);
            editor.commit();
        }
        return true;
    }

    /**
     * Lists the categories linked to a city through BusinessCategoryCities, with named columns
     * taken from both joined tables. There is no ORDER BY, so the order is whatever SQLite
     * returns.
     */
    public static List<BusinessCategory> getBusinessCategories(int cityCode) {
        ArrayList<BusinessCategory> l = new ArrayList<BusinessCategory>();
        String query = "SELECT id,category_id,city_id,name,icon,displayOrder FROM BusinessCategoryCities,BusinessCategory WHERE id = category_id and city_id = ?";
        Cursor c = db.mDb.rawQuery(query, new String[]{""+cityCode});
        while (c.moveToNext()) {
            BusinessCategory b = new BusinessCategory(c);
            l.add(b);
        }
        c.close();
        return l;
    }

    /**
     * Every custom field definition, in ascending id order.
     */
    public static List<BusinessCustomField> getBusinessCustomFields() {
        ArrayList<BusinessCustomField> l = new ArrayList<BusinessCustomField>();
        String query = "SELECT * FROM BusinessCustomFields ORDER BY id ASC";
        Cursor c = db.mDb.rawQuery(query, new String[]{});
        while (c.moveToNext()) {
            BusinessCustomField b = new BusinessCustomField(c);
            l.add(b);
        }
        c.close();
        return l;
    }

    /**
     * Returns the custom field with that id, or null when there is none.
     */
    public static BusinessCustomField getBusinessCustomField(int id) {
        BusinessCustomField bcf = null;
        String query = "SELECT * FROM BusinessCustomFields WHERE id=?";
        Cursor c = db.mDb.rawQuery(query, new String[]{"" + id});
        if (c.moveToNext()) {
            bcf = new BusinessCustomField(c);
        }
        c.close();
        return bcf;
    }

    //
    // Hotels
    //

    public static void refreshHotels(DataSetNotifier notifier) {
        // Always loads in the background, with no freshness check and without clearing Hotels
        // first; the notifier hears "hotels".
        HotelParser parser = new HotelParser();
        parser.setDatabase(db);

        String URL;

        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_hotels.xml";
        parser.setUrl(URL);
        LoadTask task = new LoadTask("hotels", parser, notifier);
        task.execute();
    }

    /**
     * Hotels in display_order. Each one's translation is looked up with its hotel_id as the
     * HotelTranslation hotelID.
     */
    public static List<Hotel> getHotelList() {
        ArrayList<Hotel> l = new ArrayList<Hotel>();

        String queryString = "SELECT * FROM Hotels ORDER BY display_order ASC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            // The translation key comes from hotel_id, not _id, which matches the column used by
            // getHotel.
            int id = c.getInt(c.getColumnIndex("hotel_id"));
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM HotelTranslation WHERE hotelID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            Hotel h = new Hotel(c, xlate);
            l.add(h);
            if (xlate != null) xlate.close();
        }
        c.close();

        return l;
    }

    /**
     * Returns the hotel whose hotel_id matches, with its translation, or null when there is none.
     */
    public static Hotel getHotel(int id) {
        Hotel h = null;

        String queryString = "SELECT * FROM Hotels WHERE hotel_id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM HotelTranslation WHERE hotelID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            h = new Hotel(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();

        return h;
    }

    //
    // Blogs
    //

    public static void clearBlogs() {
        // Clears the blogs, the bloggers and both translation tables together, so no translation
        // is left pointing at a deleted post.
        db.mDb.execSQL("DELETE FROM Blog");
        db.mDb.execSQL("DELETE FROM Blogger");
        db.mDb.execSQL("DELETE FROM BlogTranslation");
        db.mDb.execSQL("DELETE FROM BloggerTranslation");
    }

    /**
     * True when the Blog table has at least one row.
     */
    public static boolean hasBlogs() {
        String qs2 = "SELECT * FROM Blog";
        Cursor c2 = db.mDb.rawQuery(qs2, null);
        return (c2.getCount() > 0);
    }

    /**
     * Every blog post, newest sortDate first.
     */
    public static List<Blog> getBlogList() {
        ArrayList<Blog> l = new ArrayList<Blog>();

        String queryString = "SELECT * FROM Blog ORDER BY sortDate DESC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            Blog b = new Blog(c);
            l.add(b);
        }
        c.close();

        return l;
    }

    /**
     * Returns the ids in the same order as getBlogList, so index i in one refers to the same post
     * as index i in the other, provided the table does not change between the two calls.
     */
    public static int[] getBlogIDList() {
        // Order by date posted
        String queryString = "SELECT * FROM Blog ORDER BY sortDate DESC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        // The array is sized from the row count up front, and the loop fills exactly that many
        // slots.
        int[] ia = new int[c.getCount()];
        int i = 0;
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            ia[i++] = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();

        return ia;
    }

    /**
     * Returns the blogger with that _id, or null when there is none.
     */
    public static Blogger getBlogger(int id) {
        Blogger b = null;

        String queryString = "SELECT * FROM Blogger WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            b = new Blogger(c);
        }
        c.close();

        return b;
    }

    /**
     * Clears all blog data before starting, so readers see no blogs until the tasks have run. The
     * posts and the bloggers are two separate tasks, and the notifier gets "blogs" and "bloggers"
     * as each one finishes.
     */
    public static void refreshBlogs(DataSetNotifier notifier) {
        BlogParser parser = new BlogParser();
        parser.setDatabase(db);

        // The clear runs on the calling thread before either task is started.
        clearBlogs();
        String URL;

        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_blogs.xml";
        parser.setUrl(URL);
        LoadTask task = new LoadTask("blogs", parser, notifier);
        task.execute();

        // The bloggers feed is loaded by its own parser into the Blogger table, which clearBlogs
        // has just emptied.
        BloggerParser parser2 = new BloggerParser();
        parser2.setDatabase(db);
        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_blogs_bloggers.xml";
        parser2.setUrl(URL);
        LoadTask task2 = new LoadTask("bloggers", parser2, notifier);
        task2.execute();
    }

    //
    // Articles / News
    //

    public static void clearArticles() {
        // Removes every story and every story translation.
        db.mDb.execSQL("DELETE FROM Stories");
        db.mDb.execSQL("DELETE FROM StoryTranslation");
    }

    /**
     * This gets the article list for the news feed type apps
     *
     * @return list of articles, the newest hero article first, then the rest in descending order by sort date
     */
    public static List<Article> getArticleList() {
        // If no row has hero = '1', heroID stays -1, and the second query's "_id != -1" then keeps
        // every story, so all of them land in the non-hero part.
        ArrayList<Article> l = new ArrayList<Article>();

        // Fetch hero
        int heroID = -1;
        // Only the newest hero row is used; older rows marked as hero are listed with the ordinary
        // stories.
        String queryString = "SELECT * FROM Stories WHERE hero = '1' ORDER BY sortDate DESC LIMIT 1";


        // The only method that recovers an unset handle, by calling init with
        // MainActivity.TheMainActivity as the context.
        if (db == null || db.mDb == null) {
            init(MainActivity.TheMainActivity);
        }

        Cursor c = db.mDb.rawQuery(queryString, null);
        // The hero is built with the flag true and always sits at index 0 when it exists; the
        // remaining rows follow with the flag false.
        if (c.moveToFirst()) {
            heroID = c.getInt(c.getColumnIndex("_id"));

            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM StoryTranslation WHERE storyID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + heroID, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            Article a = new Article(c, xlate, true);
            l.add(a);
        }
        c.close();

        // Fetch list (not hero)
        queryString = "SELECT * FROM Stories WHERE _id != ? ORDER BY sortDate DESC";
        // The hero's id is passed as a parameter so the hero is not listed twice.
        c = db.mDb.rawQuery(queryString, new String[]{""+heroID});
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM StoryTranslation WHERE storyID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            Article a = new Article(c, xlate, false);
            l.add(a);
            if (xlate != null) xlate.close();
        }
        c.close();

        return l;
    }

    /**
     * Returns the story with that _id, or null when there is none.
     */
    public static Article getArticle(int id) {
        Article a = null;

        String queryString = "SELECT * FROM Stories WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM StoryTranslation WHERE storyID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            // The flag is always false here, even when the row is marked as hero, unlike the first
            // entry of getArticleList.
            a = new Article(c, xlate, false);
            if (xlate != null) xlate.close();
        }
        c.close();

        return a;
    }

    /**
     * Deletes every stored story before starting the load for this city and channel, so the story
     * list is empty until the task finishes; the notifier then hears "articles".
     */
    public static void refreshArticles(DataSetNotifier notifier, int cityCode, int channel) {
        StoryParser parser = new StoryParser();
        parser.setDatabase(db);

        // The clear covers all stories, whatever their city or channel, not only the ones in the
        // requested feed.
        clearArticles();
        String URL;

        Log.e(TAG, "LOADING :: Articles");
        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_headlines_" + cityCode + "_" + channel + ".xml";
        parser.setUrl(URL);
        LoadTask task = new LoadTask("articles", parser, notifier);
        task.execute();
    }

    public static int getNumNewsArticles() {
        String queryString = "SELECT * FROM Stories";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * Fetches a further page from the paged endpoint without clearing first, so the new stories
     * are added to the ones already stored. start goes into the request unchanged.
     */
    public static void loadMoreArticles(DataSetNotifier notifier, int cityCode, int channel, int start) {
        StoryParser parser = new StoryParser();
        parser.setDatabase(db);
        // This request goes to a server script with query parameters, unlike the static feed files
        // used elsewhere.
        String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/morestories.php?appID=" + Common.APPLICATION_ID + "&channelID=" + channel + "&start=" + start + "&cityID=" + cityCode;
        parser.setUrl(URL);
        // Uses the same notifier name, "articles", as refreshArticles, so a listener cannot tell
        // the initial load from a further page.
        LoadTask task = new LoadTask("articles", parser, notifier);
        task.execute();
    }

    /**
     * Built from getArticleList, so the hero id comes first and each index matches the list's
     * positions. It builds full Article objects, translations included, just to read their ids.
     */
    public static int[] getArticleIDList() {
        List<Article> al = getArticleList();
        int[] ia = new int[al.size()];
        int i = 0;
        Iterator<Article> it = al.iterator();
        while (it.hasNext()) {
            Article a = it.next();
            ia[i++] = a.getId();
        }

        return ia;
    }

    //
    // Giveaways
    //

    public static int getNumGiveaways(int category) {

        // Counts giveaways in the category whose flight window contains today's date. date('now')
        // gives a UTC date as YYYY-MM-DD text, and the comparison is done on text, so flightBegin
        // and flightEnd must be stored in that format.
        String queryString = "SELECT _id FROM Giveaway WHERE categoryID = ? AND flightEnd >= date('now') AND flightBegin <= date('now')";
        Cursor c = db.mDb.rawQuery(queryString, new String[] {"" + category});
        int num = c.getCount();
        c.close();
        return num;
    }

    //
    // Events
    //

    public static boolean eventsAreOld(Context c) {
        // True when more than Common.ONE_DAY has passed since clearEvents last ran. A missing key
        // reads as 0, so this is true before the first clear.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        long now = System.currentTimeMillis();
        // "last_event_clear" is written only by clearEvents, so only a clear restarts the one-day
        // period.
        long then = prefs.getLong("last_event_clear", 0);
        return ((now - then) > Common.ONE_DAY);
    }

    /**
     * Standard, conference and screening events all share the Events table, so this wipes every
     * kind of event, together with categories, forms, tracks, presenters and their translations.
     * The refresh methods of every event kind call it.
     */
    public static void clearEvents(Context c) {
        db.mDb.execSQL("DELETE FROM Events");
        db.mDb.execSQL("DELETE FROM EventTranslation");
        db.mDb.execSQL("DELETE FROM EventCategories");
        db.mDb.execSQL("DELETE FROM EventCategoryTranslation");
        db.mDb.execSQL("DELETE FROM EventsCategories");
        db.mDb.execSQL("DELETE FROM EventForms");
        db.mDb.execSQL("DELETE FROM ConferenceEventsTracks");
        db.mDb.execSQL("DELETE FROM ConferencePresenters");
        db.mDb.execSQL("DELETE FROM ConferencePresenterTranslation");
        db.mDb.execSQL("DELETE FROM ConferenceEvents_Presenters");
        db.mDb.execSQL("DELETE FROM ConferenceTracks");
        db.mDb.execSQL("DELETE FROM ConferenceTrackTranslation");

        // Writing the time here means that each forced refresh also restarts the one-day period
        // used by eventsAreOld.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_event_clear", now);
        editor.commit();
    }

    /**
     * Standard events are rows with type 'event' and no hub_id; refreshEvents loads only when this
     * count is 0.
     */
    public static int getNumStandardEvents() {
        String queryString = "SELECT * FROM Events WHERE type = 'event' AND hub_id IS NULL";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * Standard, hub-less events that belong to one app id; refreshOtherAppEvents checks this
     * count.
     */
    public static int getNumAppEvents(int appID) {
        String queryString = "SELECT * FROM Events WHERE type = 'event' AND hub_id IS NULL AND app_id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[] {""+appID});
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * Counts events of type 'event' in one hub, whatever their app_id.
     */
    public static int getNumHubEvents(int hubID) {
        String queryString = "SELECT * FROM Events WHERE type = 'event' AND hub_id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[] {""+hubID});
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * Counts rows of type 'conference'; refreshConferences loads only when this is 0.
     */
    public static int getNumConferenceEvents() {
        String queryString = "SELECT * FROM Events WHERE type = 'conference'";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * Counts rows of type 'screening'; refreshMovies loads screenings only when this is 0.
     */
    public static int getNumScreeningEvents() {
        String queryString = "SELECT * FROM Events WHERE type = 'screening'";
        Cursor c = db.mDb.rawQuery(queryString, null);
        int num = c.getCount();
        c.close();
        return num;
    }

    /**
     * Clears all events when forced or more than a day old, then loads only if no standard events
     * remain. It returns false both when nothing needed loading and when a foreground parser
     * failed, so false does not by itself mean failure.
     */
    public static boolean refreshEvents(Context c, DataSetNotifier notifier, boolean force, boolean background) {
        boolean loaded = false;

        // Force and staleness are checked separately; when both hold, the tables are cleared
        // twice, which changes nothing.
        if (force) {
            clearEvents(c);
        }
        if (eventsAreOld(c)) {
            clearEvents(c);
        }

        // The load is triggered by an empty count rather than by force, so after either clear
        // above it always happens.
        if (getNumStandardEvents() == 0) {
            Log.e(TAG, "LOADING :: Events");
            EventParser parser = new EventParser(Common.APPLICATION_ID);
            parser.setDatabase(db);
            String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_events.xml";
            parser.setUrl(URL);
            // In background mode the events and event categories tasks both start right away, and
            // true is returned before either has finished.
            if (background) {
                LoadTask task = new LoadTask("events", parser, notifier);
                task.execute();
            } else {
                parser.run();
                if (!parser.getSuccess()) {
                    return loaded;
                }
            }

            // In foreground mode categories are fetched only after the events feed succeeded; a
            // failure in either returns false.
            EventCategoryParser etp = new EventCategoryParser();
            etp.setDatabase(db);
            URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_event_categories.xml";
            etp.setUrl(URL);
            if (background) {
                LoadTask task = new LoadTask("event_categories", etp, notifier);
                task.execute();
            } else {
                etp.run();
                if (!etp.getSuccess()) {
                    return loaded;
                }
            }

            // Reached only when both foreground runs succeeded or both background tasks were
            // started.
            loaded = true;
        }

        return loaded;
    }

    /**
     * Loads another app's events into the shared Events table, tagged by giving appID to the
     * parser. Nothing is cleared unless force is set, there is no timestamp check, and the load
     * always runs in the background under the notifier name "events".
     */
    public static boolean refreshOtherAppEvents(DataSetNotifier notifier, int appID, boolean force) {
        boolean loaded = false;

        // force deletes only this app's rows, leaving the current app's events and every hub's
        // events in place.
        if (force) {
            db.mDb.execSQL("DELETE FROM Events WHERE app_id = " + appID);
        }

        // Returns true only when a load was started, that is when no events for this app id are
        // stored.
        if (getNumAppEvents(appID) == 0) {
            EventParser parser = new EventParser(appID);
            parser.setDatabase(db);
            String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + appID + "_events.xml";
            parser.setUrl(URL);
            LoadTask task = new LoadTask("events", parser, notifier);
            task.execute();

            loaded = true;
        }

        return loaded;
    }

    /**
     * Uses the same clearing rules as refreshEvents, so a forced or stale call wipes every kind of
     * event, then loads the hub's feed when it has no rows. It always runs in the background and
     * notifies "hub_events".
     */
    public static boolean refreshHubEvents(Context c, DataSetNotifier notifier, int hubID, boolean force) {
        boolean loaded = false;

        if (force) {
            clearEvents(c);
        }
        if (eventsAreOld(c)) {
            clearEvents(c);
        }

        // The parser is created with the current application id, and the hub appears only in the
        // feed URL.
        if (getNumHubEvents(hubID) == 0) {
            Log.e(TAG, "LOADING :: Hub Events");
            EventParser parser = new EventParser(Common.APPLICATION_ID);
            parser.setDatabase(db);

            db.mDb.execSQL("DELETE FROM Events WHERE hub_id = " + hubID);
            String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_hub_" + hubID + "_events.xml";
            parser.setUrl(URL);
            LoadTask task = new LoadTask("hub_events", parser, notifier);
            task.execute();

            loaded = true;
        }
        return loaded;
    }

    /**
     * Returns the events that overlap the calendar day containing day, in that DateTime's zone.
     * Example: day 10 June 15:30 gives the window 10 June 00:00 up to 11 June 00:00; an event from
     * 9 June 20:00 to 10 June 01:00 qualifies, and so does one ending exactly at 10 June 00:00,
     * because the end test is >=.
     */
    public static List<Event> getEventList(int category, DateTime day) {
        // Midnight is taken from day's own zone, so the window depends on the zone of the DateTime
        // the caller passes.
        DateTime time = day.withTime(0, 0, 0, 0);
        long today = time.getMillis();
        long tomorrow = time.plusDays(1).getMillis();

        List<Event> rawEventList;
        if (category == 0) {
            // Category 0 means every category, so no join is needed.
            String queryString = "SELECT * FROM Events WHERE type = 'event' AND app_id = ? AND start_millis < ? AND end_millis >= ? ORDER BY start_date ASC";
            Cursor c = db.mDb.rawQuery(queryString, new String[]{""+Common.APPLICATION_ID, ""+tomorrow, ""+today});
            rawEventList = getRawEventList(c);

        } else {
            // Other categories are matched through EventsCategories; Events.id is named explicitly
            // because both tables are joined.
            String queryString = "SELECT  * FROM EventsCategories, Events WHERE type = 'event' AND app_id = ? AND category_id = ? AND Events.id = event_id AND start_millis < ? AND end_millis >= ? ORDER BY start_date ASC";
            Cursor c = db.mDb.rawQuery(queryString, new String[]{""+Common.APPLICATION_ID, ""+category, ""+tomorrow, ""+today});
            rawEventList = getRawEventList(c);
        }

        return rawEventList;
    }

    /**
     * Lists the current app's standard events by start_date. With upcoming set, only events
     * starting today or later (UTC date, compared as text) are kept, so an event that began
     * yesterday and is still running drops out; getHubEventList tests end_date instead.
     */
    public static List<Event> getEventList(int category, boolean upcoming) {
        List<Event> rawEventList;
        if (category == 0) {
            String queryString = "SELECT * FROM Events WHERE type = 'event' AND app_id = ?";
            // The date filter is added before ORDER BY so that it belongs to the WHERE clause.
            if (upcoming) {
                // If viewing this view then everything valid must occur the same day or later
                queryString += "AND start_date >= date('now') ";
            }
            queryString += " ORDER BY start_date ASC";
            Cursor c = db.mDb.rawQuery(queryString, new String[]{""+Common.APPLICATION_ID});
            rawEventList = getRawEventList(c);

        } else {
            String queryString = "SELECT * FROM EventsCategories, Events WHERE type = 'event' AND app_id = ? AND category_id = ? AND Events.id = event_id";
            if (upcoming) {
                // If viewing this view then everything valid must occur the same day or later
                queryString += " AND start_date >= date('now') ";
            }
            queryString += " ORDER BY start_date ASC";
            Cursor c = db.mDb.rawQuery(queryString, new String[]{""+Common.APPLICATION_ID, ""+category});
            rawEventList = getRawEventList(c);
        }

        return rawEventList;
    }

    /**
     * Like getEventList with category 0, but for any app id; upcoming keeps only rows whose
     * start_date is today or later.
     */
    public static List<Event> getAppEventList(int appid, boolean upcoming) {
        String queryString = "SELECT * FROM Events WHERE type = 'event' AND app_id = ?";
        if (upcoming) {
            // If viewing this view then everything valid must occur the same day or later
            queryString += " AND start_date >= date('now') ";
        }
        queryString += " ORDER BY start_date ASC";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + appid});
        return getRawEventList(c);
    }

    /**
     * The same day-overlap window as getEventList(int, DateTime), applied to the given app id
     * instead of the current one.
     */
    public static List<Event> getAppEventList(int appid, DateTime day) {
        ArrayList<Event> el = new ArrayList<Event>();
        DateTime time = day.withTime(0, 0, 0, 0);
        long today = time.getMillis();
        long tomorrow = time.plusDays(1).getMillis();
        String queryString = "SELECT * FROM Events WHERE type = 'event' AND app_id = ? AND start_millis < ? AND end_millis >= ? ORDER BY start_date ASC";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+appid, ""+tomorrow, ""+today});
        return getRawEventList(c);
    }

    /**
     * Reads the cursor it is given to the end and closes it, so callers must not use that cursor
     * afterwards. Each row must expose the event's id as a column named "id".
     */
    private static List<Event> getRawEventList(Cursor c) {
        ArrayList<Event> l = new ArrayList<Event>();

        while (c.moveToNext()) {
            // The id drives both lookups below: the translation and the linked form ids.
            int id = c.getInt(c.getColumnIndex("id"));
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            // Collects the form ids linked to the event, in the order SQLite returns them; an
            // event with no links gets an empty list rather than null.
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM EventForms WHERE event_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while (fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();

            Event e = new Event();
            e.parseNormal(c, xlate, forms);
            l.add(e);
            if (xlate != null) xlate.close();
        }
        // The cursor is closed here, by the helper, rather than by the method that opened it.
        c.close();

        return l;
    }

    /**
     * True when the current app has at least one standard event in the hub.
     */
    public static boolean hasHubEvents(int hubID) {
        String qs2 = "SELECT * FROM Events WHERE type = 'event' AND app_id = ? AND hub_id = ?";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[] {""+Common.APPLICATION_ID, ""+hubID});
        return (c2.getCount() > 0);
    }

    /**
     * True when the given app id has at least one row of type 'event', whatever its hub.
     */
    public static boolean hasEvents(int appID) {
        String qs2 = "SELECT * FROM Events WHERE type = 'event' AND app_id = ?";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[] {""+appID});
        return (c2.getCount() > 0);
    }

    /**
     * Lists the current app's events in one hub by start_date. With upcoming set, the filter is
     * end_date >= today, so an event that started earlier but is still running stays listed.
     */
    public static List<Event> getHubEventList(int hubID, boolean upcoming) {
        ArrayList<Event> l = new ArrayList<Event>();

        String qs2 = "SELECT * FROM Events WHERE type = 'event' AND app_id = ? AND hub_id = ?";
        // The filter compares end_date with date('now') as text, so end_date must begin with a
        // YYYY-MM-DD date.
        if (upcoming) {
            qs2 += " AND end_date >= date('now') ";
        }
        qs2 += "ORDER BY start_date ASC";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[] {""+Common.APPLICATION_ID, ""+hubID});
        return getRawEventList(c2);
    }

    /**
     * The day-overlap window of getEventList(int, DateTime), limited to the current app and one
     * hub.
     */
    public static List<Event> getHubEventList(int hubID, DateTime day) {
        ArrayList<Event> el = new ArrayList<Event>();
        DateTime time = day.withTime(0, 0, 0, 0);
        long today = time.getMillis();
        long tomorrow = time.plusDays(1).getMillis();

        String queryString = "SELECT * FROM Events WHERE type = 'event' AND app_id = ? AND hub_id = ? AND start_millis < ? AND end_millis >= ? ORDER BY start_date ASC";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+Common.APPLICATION_ID, ""+hubID, ""+tomorrow, ""+today});
        return getRawEventList(c);
    }

    /**
     * Matches any Events row with that id, whatever its type, and includes its linked form ids. It
     * returns null when no row has the id.
     */
    public static Event getStandardEvent(int id) {
        Event e = null;

        String queryString = "SELECT * FROM Events WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM EventForms WHERE event_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while (fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();

            e = new Event();
            e.parseNormal(c, xlate, forms);
            if (xlate != null) xlate.close();
        }
        c.close();

        return e;
    }

    /**
     * Tries getStandardEvent first and falls back to getConferenceEvent only when that returned
     * null.
     */
    public static Event getEvent(int id) {
        Event e = getStandardEvent(id);
        if (e == null) {
            e = getConferenceEvent(id);
        }
        return e;
    }

    /**
     * Events of type 'event' with a positive geo_fence_meters and geo_fence_notify_users set to 1,
     * with any hub or app id.
     */
    public static List<Event> getEventsWithGeoFences() {
        ArrayList<Event> l = new ArrayList<Event>();

        String queryString = "SELECT * FROM Events WHERE type = 'event' AND geo_fence_meters > 0 AND geo_fence_notify_users = 1";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            Event e = new Event();
            // No form ids are gathered here; parseNormal receives null instead of a list.
            e.parseNormal(c, xlate, null);
            l.add(e);
            if (xlate != null) xlate.close();
        }
        c.close();

        return l;
    }

    //
    // Photos
    //

    public static void clearPhotoAlbums() {
        // Removes all albums and their translations.
        db.mDb.execSQL("DELETE FROM PhotoAlbums");
        db.mDb.execSQL("DELETE FROM PhotoAlbumTranslation");
    }

    /**
     * True when at least one album row exists.
     */
    public static boolean hasPhotoAlbums() {
        String qs2 = "SELECT * FROM PhotoAlbums";
        Cursor c2 = db.mDb.rawQuery(qs2, null);
        return (c2.getCount() > 0);
    }

    /**
     * Clears the albums before starting the background load, so the album list stays empty until
     * "photoalbums" is reported.
     */
    public static void refreshPhotoAlbums(DataSetNotifier notifier) {
        PhotoAlbumParser parser = new PhotoAlbumParser();
        parser.setDatabase(db);

        clearPhotoAlbums();
        String URL;

        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_photoalbums.xml";
        parser.setUrl(URL);
        LoadTask task = new LoadTask("photoalbums", parser, notifier);
        task.execute();
    }

    /**
     * Albums newest first by sortDate, each with its translation for the current language.
     */
    public static List<PhotoAlbum> getPhotoAlbumList() {
        ArrayList<PhotoAlbum> l = new ArrayList<PhotoAlbum>();

        String queryString = "SELECT * FROM PhotoAlbums ORDER BY sortDate DESC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM PhotoAlbumTranslation WHERE photoalbumID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            PhotoAlbum p = new PhotoAlbum(c, xlate);
            l.add(p);
            if (xlate != null) xlate.close();
        }
        c.close();

        return l;
    }

    /**
     * Returns the album with that _id, or null when there is none.
     */
    public static PhotoAlbum getPhotoAlbum(int id) {
        PhotoAlbum p = null;

        String queryString = "SELECT * FROM PhotoAlbums WHERE _id = " + id;
        Cursor c = db.mDb.rawQuery(queryString, null);
        if (c.moveToNext()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM PhotoAlbumTranslation WHERE photoalbumID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }
            p = new PhotoAlbum(c, xlate);
            if (xlate != null) xlate.close();
            c.close();
        }

        return p;
    }

    /**
     * Removes every row of MyPhotos.
     */
    public static void clearMyPhotos() {
        db.mDb.execSQL("DELETE FROM MyPhotos");
    }

    /**
     * Clears MyPhotos, then loads the signed-in user's photos in the background; the notifier
     * hears "myphotos".
     */
    public static void refreshMyPhotos(DataSetNotifier notifier) {
        MyPhotosParser parser = new MyPhotosParser();
        parser.setDatabase(db);

        clearMyPhotos();
        String URL;

        // The user id comes from MainActivity.getUserID() at the moment the URL is built.
        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/myphotos.php?appID=" + Common.APPLICATION_ID + "&userid=" + MainActivity.getUserID();
        parser.setUrl(URL);
        LoadTask task = new LoadTask("myphotos", parser, notifier);
        task.execute();
    }

    /**
     * Photos whose status matches the argument exactly; there is no ORDER BY.
     */
    public static List<MyPhoto> getMyPhotoList(String status) {
        ArrayList<MyPhoto> l = new ArrayList<MyPhoto>();

        String queryString = "SELECT * FROM MyPhotos WHERE status = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + status});
        while (c.moveToNext()) {
            MyPhoto p = new MyPhoto(c);
            l.add(p);
        }
        c.close();

        return l;
    }

    /**
     * Returns the photo with that id, or null when there is none.
     */
    public static MyPhoto getMyPhoto(int id) {
        String queryString = "SELECT * FROM MyPhotos WHERE id = " + id;
        Cursor c = db.mDb.rawQuery(queryString, null);
        return (c.moveToNext()) ? new MyPhoto(c) : null;
    }

    //
    // YouShoot
    //

    public static void clearYouShootAlbums() {
        // Removes every row of YouShootAlbums.
        db.mDb.execSQL("DELETE FROM YouShootAlbums");
    }

    /**
     * True when at least one YouShoot album row exists.
     */
    public static boolean hasYouShootAlbums() {
        String qs2 = "SELECT * FROM YouShootAlbums";
        Cursor c2 = db.mDb.rawQuery(qs2, null);
        return (c2.getCount() > 0);
    }

    /**
     * Clears YouShootAlbums, then loads the photo categories feed into it in the background; the
     * notifier hears "youshootalbums".
     */
    public static void refreshYouShootAlbums(DataSetNotifier notifier) {
        YouShootAlbumParser parser = new YouShootAlbumParser();
        parser.setDatabase(db);

        clearYouShootAlbums();
        String URL;

        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_photo_categories.xml";
        parser.setUrl(URL);
        LoadTask task = new LoadTask("youshootalbums", parser, notifier);
        task.execute();
    }

    /**
     * Albums in display_order. No translation table is queried, so every album is built with a
     * null translation.
     */
    public static List<YouShootAlbum> getYouShootAlbumList() {
        ArrayList<YouShootAlbum> l = new ArrayList<YouShootAlbum>();

        String queryString = "SELECT * FROM YouShootAlbums ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            Cursor xlate = null;

            // xlate is always null here, so the close below never runs.
            YouShootAlbum p = new YouShootAlbum(c, xlate);
            l.add(p);
            if (xlate != null)
                xlate.close();
        }
        c.close();

        return l;
    }

    /**
     * Returns the album with that id, built with a null translation, or null when there is none.
     */
    public static YouShootAlbum getYouShootAlbum(int id) {
        YouShootAlbum album = null;

        String queryString = "SELECT * FROM YouShootAlbums WHERE id = " + id;
        Cursor c = db.mDb.rawQuery(queryString, null);
        if (c.moveToNext()) {
            Cursor xlate = null;
            album = new YouShootAlbum(c, xlate);
        }

        return album;
    }

    //
    // Sponsors
    //

    public static void clearSponsors() {
        // Removes sponsor categories, sponsors and both translation tables.
        db.mDb.execSQL("DELETE FROM SponsorCategories");
        db.mDb.execSQL("DELETE FROM SponsorCategoryTranslation");
        db.mDb.execSQL("DELETE FROM Sponsors");
        db.mDb.execSQL("DELETE FROM SponsorTranslation");
    }

    /**
     * Starts two background loads without clearing first: sponsors, notified as "sponsors", and
     * sponsor categories, notified as "sponsor_categories".
     */
    public static void refreshSponsors(DataSetNotifier notifier) {
        SponsorParser parser = new SponsorParser();
        parser.setDatabase(db);

        String URL;

        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_sponsors.xml";
        parser.setUrl(URL);
        LoadTask task = new LoadTask("sponsors", parser, notifier);
        task.execute();

        // The categories are loaded by a separate task, so getSponsorList can run while only one
        // of the two tables has been filled.
        SponsorCategoryParser parser2 = new SponsorCategoryParser();
        parser2.setDatabase(db);
        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_sponsors_categories.xml";
        parser2.setUrl(URL);
        LoadTask task2 = new LoadTask("sponsor_categories", parser2, notifier);
        task2.execute();
    }

    /**
     * True when at least one sponsor row exists.
     */
    public static boolean hasSponsors() {
        String qs2 = "SELECT * FROM Sponsors";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[] {});
        return (c2.getCount() > 0);
    }

    /**
     * Returns sponsors grouped by category: categories in displayOrder, each with its sponsors A
     * to Z ignoring case, then the sponsors with categoryID 0 or NULL under the translated "Our
     * Sponsors". A sponsor whose categoryID points to a missing category appears in neither group.
     */
    public static List<Sponsor> getSponsorList() {
        ArrayList<Sponsor> l = new ArrayList<Sponsor>();

        // First load all sponsors with a category
        String queryString = "SELECT * FROM SponsorCategories ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            // Category names pass through Utils.escapeEdgeHTML before they are attached to
            // sponsors.
            String catName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
            int catID = c.getInt(c.getColumnIndex("_id"));

            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM SponsorCategoryTranslation WHERE categoryID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + catID, "" + languageID});
                // A translated category name replaces the base name only when a translation row
                // exists, and it is escaped the same way.
                if (xlate.moveToFirst()) {
                    catName = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
                }
                xlate.close();
            }

            // Only sponsors whose categoryID matches this category's _id are listed under it.
            String queryString2 = "SELECT * FROM Sponsors WHERE categoryID = ? ORDER BY alpha COLLATE NOCASE ASC";
            Cursor c2 = db.mDb.rawQuery(queryString2, new String[]{""+catID});
            while (c2.moveToNext()) {
                int id = c2.getInt(c2.getColumnIndex("_id"));
                xlate = null;
                if (languageID != -1) {
                    String s = "SELECT * FROM SponsorTranslation WHERE sponsorID = ? AND languageID = ?";
                    xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                    if (!xlate.moveToFirst()) {
                        xlate.close();
                        xlate = null;
                    }
                }

                Sponsor p = new Sponsor(c2, xlate);
                // Every sponsor in this group carries the category's display name, so the list can
                // show section headers.
                p.setCategoryName(catName);
                l.add(p);
            }
            c2.close();
        }
        c.close();

        // Now load all sponsors without a category
        queryString = "SELECT * FROM Sponsors WHERE categoryID = 0 OR categoryID IS NULL ORDER BY alpha COLLATE NOCASE ASC";
        // Uncategorised sponsors are listed after every category group.
        c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));

            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM SponsorTranslation WHERE sponsorID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            Sponsor p = new Sponsor(c, xlate);
            // The heading text goes through translateString, so it follows LanguageTranslation
            // instead of a per-sponsor translation.
            p.setCategoryName(translateString("Our Sponsors"));

            l.add(p);
        }
        c.close();

        return l;
    }

    /**
     * Returns the sponsor with that _id, with its translation, or null when there is none.
     */
    public static Sponsor getSponsor(int id) {
        Sponsor sp = null;

        String queryString = "SELECT * FROM Sponsors WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM SponsorTranslation WHERE sponsorID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            sp = new Sponsor(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();

        return sp;
    }

    //
    // Conferences
    // Conference events are stored in the same Events table as other events
    //

    public static boolean refreshConferences(Context c, DataSetNotifier notifier, boolean force, boolean background) {
        // Loads conference data as four feeds in a fixed order: presenters, tracks, event
        // categories, then events. It clears events on the same force and staleness rules as
        // refreshEvents, and loads only when no conference events remain. A foreground run stops
        // at the first failure and returns false; a background run starts all four tasks and
        // returns true.
        boolean loaded = false;

        // clearEvents also empties presenters and tracks, so those are always reloaded together
        // with the conference events.
        if (force) {
            clearEvents(c);
        }
        if (eventsAreOld(c)) {
            clearEvents(c);
        }

        // If conference rows are already present the method returns false, even though nothing
        // failed.
        if (getNumConferenceEvents() == 0) {
            Log.e(TAG, "LOADING :: Conferences");
            ConferencePresenterParser cpp = new ConferencePresenterParser();
            cpp.setDatabase(db);
            String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_conference_presenters.xml";
            cpp.setUrl(URL);
            // In background mode the four tasks are started one after another, and the method does
            // not wait for any of them.
            if (background) {
                LoadTask task = new LoadTask("conference_presenters", cpp, notifier);
                task.execute();
            } else {
                cpp.run();
                if (!cpp.getSuccess()) {
                    return loaded;
                }
            }

            // Tracks are fetched after the presenters on the foreground path and are not reached
            // if the presenters failed.
            ConferenceTrackParser ctp = new ConferenceTrackParser();
            ctp.setDatabase(db);
            URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_conference_tracks.xml";
            ctp.setUrl(URL);
            if (background) {
                LoadTask task = new LoadTask("conference_tracks", ctp, notifier);
                task.execute();
            } else {
                ctp.run();
                if (!ctp.getSuccess()) {
                    return loaded;
                }
            }

            // Conference event categories come from their own feed, separate from the standard
            // event categories.
            ConferenceCategoryParser ccp = new ConferenceCategoryParser();
            ccp.setDatabase(db);
            URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_conference_event_categories.xml";
            ccp.setUrl(URL);
            if (background) {
                LoadTask task = new LoadTask("conference_categories", ccp, notifier);
                task.execute();
            } else {
                ccp.run();
                if (!ccp.getSuccess()) {
                    return loaded;
                }
            }

            // The conference events themselves are loaded last, so on the foreground path the
            // presenters and tracks they refer to are already stored.
            ConferenceEventParser cep = new ConferenceEventParser();
            cep.setDatabase(db);
            URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_conference_events.xml";
            cep.setUrl(URL);
            if (background) {
                LoadTask task = new LoadTask("conference_events", cep, notifier);
                task.execute();
            } else {
                cep.run();
                if (!cep.getSuccess()) {
                    return loaded;
                }
            }

            // Reached only after four foreground successes or four background starts.
            loaded = true;
        }

        return loaded;
    }

    /**
     * Presenters sorted by lastname, then firstname. In SQLite, COLLATE NOCASE applies only to the
     * firstname term, so lastname uses the column's default collation.
     */
    public static List<ConferencePresenter> getConferencePresenterList() {
        ArrayList<ConferencePresenter> l = new ArrayList<ConferencePresenter>();

        // Each presenter's translation is looked up by the presenter's _id.
        String query = "SELECT * FROM ConferencePresenters ORDER BY lastname,firstname COLLATE NOCASE ASC";
        Cursor c = db.mDb.rawQuery(query, new String[] {});
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));

            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM ConferencePresenterTranslation WHERE presenterID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            ConferencePresenter cp = new ConferencePresenter(c, xlate);
            l.add(cp);
            if (xlate != null) xlate.close();
        }
        c.close();

        return l;
    }

    /**
     * Returns the presenter with that _id, with its translation, or null when there is none.
     */
    public static ConferencePresenter getConferencePresenter(int id) {
        ConferencePresenter cp = null;

        String queryString = "SELECT * FROM ConferencePresenters WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM ConferencePresenterTranslation WHERE presenterID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            cp = new ConferencePresenter(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();

        return cp;
    }

    /**
     * Looks up any Events row by id, whatever its type, without collecting form ids. It returns
     * null when no row has the id.
     */
    public static Event getConferenceEvent(int id) {
        Event ce = null;

        String queryString = "SELECT * FROM Events WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            ce = new Event();
            // The form list is null here, unlike getStandardEvent, which passes the ids linked in
            // EventForms.
            ce.parseNormal(c, xlate, null);
            if (xlate != null) xlate.close();
        }
        c.close();

        return ce;
    }

    /**
     * Returns the presenters linked to an event through ConferenceEvents_Presenters, running one
     * presenter query per link row.
     */
    public static List<ConferencePresenter> getEventPresenters(int id) {
        ArrayList<ConferencePresenter> l = new ArrayList<ConferencePresenter>();

        String queryString = "SELECT * FROM ConferenceEvents_Presenters WHERE eventID = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+id});

        while (c.moveToNext()) {
            int pid = c.getInt(c.getColumnIndex("presenterID"));
            // A link to a presenter row that no longer exists returns null and is skipped rather
            // than added.
            ConferencePresenter cp = getConferencePresenter(pid);
            if (cp != null) {
                l.add(cp);
            }
        }
        c.close();

        return l;
    }

    /**
     * Like getRawEventList, but without gathering form ids: it reads the cursor to the end, closes
     * it, and passes null forms to parseNormal.
     */
    private static List<Event> getRawConferenceEventList(Cursor c) {
        ArrayList<Event> l = new ArrayList<Event>();

        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            Event e = new Event();
            e.parseNormal(c, xlate, null);

            l.add(e);
            if (xlate != null) xlate.close();
        }
        c.close();

        return l;
    }

    /**
     * Filters conference events with a precedence rule: a non-zero category wins and track is then
     * ignored, track is used only when category is 0, and both 0 means all conference events.
     * Example: (3, 7, false) returns category 3's events whatever their track.
     */
    public static List<Event> getConferenceEventList(int category, int track, boolean upcoming) {
        ArrayList<Event> l = new ArrayList<Event>();
        Cursor c;

        // Only fetch events from the given category
        if (category != 0) {
            // Events are joined to EventsCategories through event_id, so only events linked to the
            // category appear.
            String queryString = "SELECT * FROM Events,EventsCategories WHERE type = 'conference' AND event_id = id AND category_id = ?";
            if (upcoming) {
                // If viewing this view then everything valid must occur the same day or later
                queryString += " AND start_date >= date('now') ";
            }
            queryString += " ORDER BY start_date";
            c = db.mDb.rawQuery(queryString, new String[]{"" + category});
        } else {
            // If category is set to 0, then fetch all events in the given track
            if (track != 0) {
                // The track filter joins ConferenceEventsTracks through event_id and track_id.
                String queryString = "SELECT * FROM Events,ConferenceEventsTracks WHERE type = 'conference' AND event_id = id AND track_id = ?";
                if (upcoming) {
                    // If viewing this view then everything valid must occur the same day or later
                    queryString += " AND start_date >= date('now') ";
                }
                queryString += " ORDER BY start_date";
                c = db.mDb.rawQuery(queryString, new String[]{"" + track});
            } else {
                // fetch all events regardless of category or track
                String queryString = "SELECT * FROM Events WHERE type = 'conference'";
                if (upcoming) {
                    // If viewing this view then everything valid must occur the same day or later
                    queryString += " AND start_date >= date('now') ";
                }
                queryString += " ORDER BY start_date";
                c = db.mDb.rawQuery(queryString, new String[]{});
            }
        }

        return getRawConferenceEventList(c);
    }

    /**
     * Uses the same category-over-track precedence as the other overload, with the day-overlap
     * window in place of the upcoming filter.
     */
    public static List<Event> getConferenceEventList(int category, int track, DateTime day) {
        // The window runs from midnight of day, in its own zone, to the next midnight, and it is
        // applied to start_millis and end_millis.
        DateTime time = day.withTime(0, 0, 0, 0);
        long today = time.getMillis();
        long tomorrow = time.plusDays(1).getMillis();

        Cursor c;

        // Only fetch events from the given category
        if (category != 0) {
            String queryString = "SELECT * FROM Events,EventsCategories WHERE type = 'conference' AND event_id = id AND category_id = ?";
            queryString += " AND start_millis < ? AND end_millis >= ? ";
            queryString += " ORDER BY start_date";
            c = db.mDb.rawQuery(queryString, new String[]{"" + category, ""+tomorrow, ""+today});
        } else {
            // If category is set to 0, then fetch all events in the given track
            if (track != 0) {
                String queryString = "SELECT * FROM Events,ConferenceEventsTracks WHERE type = 'conference' AND event_id = id AND track_id = ?";
                queryString += " AND start_millis < ? AND end_millis >= ? ";
                queryString += " ORDER BY start_date";
                c = db.mDb.rawQuery(queryString, new String[]{"" + track, ""+tomorrow, ""+today});
            } else {
                // fetch all events regardless of category or track
                String queryString = "SELECT * FROM Events WHERE type = 'conference'";
                queryString += " AND start_millis < ? AND end_millis >= ? ";
                queryString += " ORDER BY start_date";
                c = db.mDb.rawQuery(queryString, new String[]{""+tomorrow, ""+today});
            }
        }

        return getRawConferenceEventList(c);
    }

    /**
     * Events linked to the presenter through ConferenceEvents_Presenters, with no type filter and
     * no ORDER BY.
     */
    public static List<Event> getConferenceEventList(ConferencePresenter p) {
        // Fetch events for this presenter

        String queryString = "SELECT * FROM ConferenceEvents_Presenters,Events WHERE presenterID=? AND Events.id=ConferenceEvents_Presenters.eventID";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + p.getId()});
        return getRawConferenceEventList(c);
    }

    /**
     * Tracks in displayOrder, each with its translation looked up by _id.
     */
    public static List<ConferenceTrack> getConferenceTracks() {
        ArrayList<ConferenceTrack> l = new ArrayList<ConferenceTrack>();

        String queryString = "SELECT * FROM ConferenceTracks ORDER BY displayOrder";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));

            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM ConferenceTrackTranslation WHERE trackID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            ConferenceTrack p = new ConferenceTrack(c, xlate);
            l.add(p);
            if (xlate != null) xlate.close();
        }
        c.close();

        return l;
    }

    //
    // Movies
    //

    private static List<Event> getRawScreeningEventList(Cursor c) {
        ArrayList<Event> l = new ArrayList<Event>();
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM EventTranslation WHERE eventID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM EventForms WHERE event_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while (fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();

            Event e = new Event();
            e.parseNormal(c, xlate, forms);
            l.add(e);
            if (xlate != null) xlate.close();
        }
        c.close();

        return l;
    }

    /**
     * Filters screening events with this precedence: a non-zero movie_id wins and category is then
     * ignored, category is used only when movie_id is 0, and both 0 means every screening.
     */
    public static List<Event> getScreeningEventList(int category, int movie_id, boolean upcoming) {
        ArrayList<Event> l = new ArrayList<Event>();
        Cursor c;

        // If specified a specific movie, then fetch all events for the movie
        if (movie_id != 0) {
            // When a movie is given, only its screenings are returned, whatever categories they
            // belong to.
            String queryString = "SELECT * FROM Events WHERE type = 'screening' AND movie_id = ?";
            if (upcoming) {
                // If viewing this view then everything valid must occur the same day or later
                queryString += " AND start_date >= date('now') ";
            }
            queryString += " ORDER BY start_date";
            c = db.mDb.rawQuery(queryString, new String[]{"" + movie_id});
        } else {
            // If movie is set to ALL, then fetch all events in the given category
            if (category != 0) {
                // Category filtering joins EventsCategories, as the conference and standard event
                // lists do.
                String queryString = "SELECT * FROM Events,EventsCategories WHERE type = 'screening' AND event_id = id AND category_id = ?";
                if (upcoming) {
                    // If viewing this view then everything valid must occur the same day or later
                    queryString += " AND start_date >= date('now') ";
                }
                queryString += " ORDER BY start_date";
                c = db.mDb.rawQuery(queryString, new String[]{"" + category});
            } else {
                // fetch all events regardless of movie or category
                String queryString = "SELECT * FROM Events WHERE type = 'screening'";
                if (upcoming) {
                    // If viewing this view then everything valid must occur the same day or later
                    queryString += " AND start_date >= date('now') ";
                }
                queryString += " ORDER BY start_date";
                c = db.mDb.rawQuery(queryString, new String[]{});
            }
        }

        return getRawScreeningEventList(c);
    }

    /**
     * Screenings overlapping the calendar day of day, optionally limited to one category; category
     * 0 means all of them.
     */
    public static List<Event> getScreeningEventList(int category, DateTime day) {
        DateTime time = day.withTime(0, 0, 0, 0);
        long today = time.getMillis();
        long tomorrow = time.plusDays(1).getMillis();

        Cursor c;

        // Only fetch events from the given category
        if (category != 0) {
            String queryString = "SELECT * FROM Events,EventsCategories WHERE type = 'screening' AND event_id = id AND category_id = ?";
            queryString += " AND start_millis < ? AND end_millis >= ? ";
            queryString += " ORDER BY start_date";
            c = db.mDb.rawQuery(queryString, new String[]{"" + category, ""+tomorrow, ""+today});
        } else {
                // fetch all events regardless of category
                String queryString = "SELECT * FROM events WHERE type = 'screening'";
                queryString += " AND start_millis < ? AND end_millis >= ? ";
                queryString += " ORDER BY start_date";
                c = db.mDb.rawQuery(queryString, new String[]{""+tomorrow, ""+today});
        }

        return getRawScreeningEventList(c);
    }

    /**
     * Removes every publication of every title.
     */
    public static void clearPublications() {
        db.mDb.execSQL("DELETE FROM Publications");
    }

    /**
     * Removes only the issues of one title, which lets refreshPublications reload a single title
     * while keeping the others.
     */
    public static void clearPublications(int id) {
        // Clean out the Publications of the given ID
        db.mDb.execSQL("DELETE FROM Publications WHERE title_id = " + id);
    }

    /**
     * Clears this title's issues and then loads its issue feed in the background; the notifier
     * hears "publications".
     */
    public static void refreshPublications(DataSetNotifier notifier, int titleID) {
        PublicationListParser parser = new PublicationListParser(titleID);
        parser.setDatabase(db);
        // The clear happens on the calling thread before the task is started, so this title has no
        // issues until the load finishes.
        clearPublications(titleID);
        String URL;

        Log.e(TAG, "LOADING :: Digital Publications List");
        URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_digitalpub_" + titleID + "_issues.xml";
        parser.setUrl(URL);
        LoadTask task = new LoadTask("publications", parser, notifier);
        task.execute();
    }

    /**
     * Returns the publication with that id, always built with a null translation, or null when
     * there is none.
     */
    public static Publication getPublication(int id) {
        Publication p = null;

        String queryString = "SELECT * FROM Publications WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            p = new Publication(c, xlate);
        }
        c.close();

        return p;
    }

    /**
     * True when the title has at least one stored issue.
     */
    public static boolean hasPublications(int titleID) {
        String qs2 = "SELECT * FROM Publications where title_id = ?";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[]{"" + titleID});
        return (c2.getCount() > 0);
    }

    /**
     * Lists every stored issue of every title, newest datesort first, compared as text ignoring
     * case. Rows with live = 'yes' are always included, and a user whose betaTester flag is set
     * also sees all the rows that are not live.
     */
    public static List<Publication> getPublicationList() {
        ArrayList<Publication> l = new ArrayList<Publication>();

        boolean seeAll = false;
        // The flag is read from MainActivity.getPrideUser() on every call, so a change to the user
        // takes effect on the next call.
        if (MainActivity.getPrideUser().betaTester) {
            seeAll = true;
        }

        String queryString;
        if (seeAll) {
            queryString = "SELECT * FROM Publications ORDER BY datesort COLLATE NOCASE DESC";
        } else {
            // Only the exact value 'yes' counts as live.
            queryString = "SELECT * FROM Publications WHERE live = 'yes' ORDER BY datesort COLLATE NOCASE DESC";
        }
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            Cursor xlate = null;
            Publication p = new Publication(c, xlate);
            l.add(p);
            if (xlate != null) xlate.close();
        }
        c.close();

        return l;
    }

    /**
     * Returns the pub_id of a row in Pages, or -1 when Pages is empty. Pages is read as holding
     * the pages of a single publication, so any row gives the answer.
     */
    public static int getLoadedPublicationID() {
        String qs = "SELECT * FROM Pages limit 1";
        Cursor c = db.mDb.rawQuery(qs, new String[]{});

        // An empty Pages table means no publication is loaded, reported as -1.
        if (c.getCount() == 0) {
            return -1;
        } else {
            c.moveToNext();
            return c.getInt(c.getColumnIndex("pub_id"));
        }
    }

    /**
     * Removes all pages and their components.
     */
    public static void clearPages() {
        db.mDb.execSQL("DELETE FROM Pages");
        db.mDb.execSQL("DELETE FROM PageComponents");
    }

    /**
     * Counts the stored pages that belong to the given publication.
     */
    public static int getNumberOfPages(int id) {
        String qs2 = "SELECT * FROM Pages WHERE pub_id=?";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[]{"" +id});
        return c2.getCount();
    }

    /**
     * page is matched against display_order, so whether numbering starts at 0 or 1 is set by the
     * stored display_order values. It returns null when no page has that position.
     */
    public static Page getPublicationPage(int pub_id, int page) {
        Page p = null;

        String queryString = "SELECT * FROM Pages WHERE pub_id=? AND display_order=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + pub_id, "" + page});
        if (c.moveToFirst()) {
            p = new Page(c);
        }
        c.close();

        return p;
    }

    /**
     * Components of one page, identified by the page's id rather than its display position; there
     * is no ORDER BY.
     */
    public static List<PageComponent> getPageComponents(int page_id) {
        ArrayList<PageComponent> l = new ArrayList<PageComponent>();

        String queryString = "SELECT * FROM PageComponents WHERE page_id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{""+page_id});
        while (c.moveToNext()) {
            PageComponent p = new PageComponent(c);
            l.add(p);
        }
        c.close();

        return l;
    }

    //
    // Movies
    //

    public static void clearMovies() {
        // Removes movies, their form links, translations, categories and category translations.
        db.mDb.execSQL("DELETE FROM Movies");
        db.mDb.execSQL("DELETE FROM MovieForms");
        db.mDb.execSQL("DELETE FROM MovieTranslation");
        db.mDb.execSQL("DELETE FROM MovieCategories");
        db.mDb.execSQL("DELETE FROM MovieCategoryTranslation");
    }

    /**
     * Handles screenings and movies differently. Screenings follow the event rules: they are
     * cleared when forced or stale and loaded only when none remain. The movie list is cleared and
     * reloaded on every call. The method always returns true, whatever happens to the loads.
     */
    public static boolean refreshMovies(Context c, DataSetNotifier notifier, boolean force) {
        if (force) {
            clearEvents(c);
        }
        if (eventsAreOld(c)) {
            clearEvents(c);
        }

        // The notifier hears "screenings" only when screenings were loaded, but always hears
        // "movies".
        if (getNumScreeningEvents() == 0) {
            Log.e(TAG, "LOADING :: Screenings");
            MovieScreeningParser msp = new MovieScreeningParser();
            msp.setDatabase(db);
            String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_movies_screenings.xml";
            msp.setUrl(URL);
            LoadTask task = new LoadTask("screenings", msp, notifier);
            task.execute();
        }

        // This clear runs on every call, so the movie list is empty until the "movies" task has
        // finished.
        clearMovies();

        Log.e(TAG, "LOADING :: Movies");
        MovieParser parser = new MovieParser();
        parser.setDatabase(db);

        String URL = "http://www.feedhost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_movies.xml";
        parser.setUrl(URL);
        LoadTask task = new LoadTask("movies", parser, notifier);
        task.execute();

        // true is returned before either task finishes, so it reports nothing about their outcome.
        return true;
    }

    /**
     * True when at least one movie row exists.
     */
    public static boolean hasMovies() {
        String qs2 = "SELECT * FROM Movies";
        Cursor c2 = db.mDb.rawQuery(qs2, new String[] {});
        return (c2.getCount() > 0);
    }

    /**
     * Movies sorted A to Z by alpha, ignoring case, each with its translation and the form ids
     * linked in MovieForms.
     */
    public static List<Movie> getMovieList() {
        ArrayList<Movie> l = new ArrayList<Movie>();

        String queryString = "SELECT * FROM Movies ORDER BY alpha COLLATE NOCASE ASC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM MovieTranslation WHERE movieID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            // An empty form list, not null, is passed when no forms are linked.
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM MovieForms WHERE movie_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while (fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();

            Movie p = new Movie(c, xlate, forms);

            l.add(p);
            if (xlate != null) xlate.close();
        }
        c.close();

        return l;
    }

    /**
     * Returns the movie with that _id, with its translation and linked form ids, or null when
     * there is none.
     */
    public static Movie getMovie(int id) {
        Movie m = null;

        String queryString = "SELECT * FROM Movies WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM MovieTranslation WHERE movieID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM MovieForms WHERE movie_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while (fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();

            m = new Movie(c, xlate, forms);
            if (xlate != null) xlate.close();
        }
        c.close();

        return m;
    }

    /**
     * Reads the MovieScreenings table, which is separate from the screening rows in Events,
     * together with form links from MovieScreeningForms. Rows are sorted by sort_date, start_hour
     * and start_minute.
     */
    public static List<MovieScreeningOLD> getMovieScreeningList() {
        ArrayList<MovieScreeningOLD> l = new ArrayList<MovieScreeningOLD>();

        // Each screening's id keys a MovieScreeningForms query, one query per row.
        String queryString = "SELECT * FROM MovieScreenings ORDER BY sort_date, start_hour, start_minute COLLATE NOCASE ASC";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM MovieScreeningForms WHERE movie_screening_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while (fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();

            MovieScreeningOLD p = new MovieScreeningOLD(c, forms);

            l.add(p);
        }
        c.close();

        return l;
    }

    /**
     * The same table and sort order as the other overload; upcoming keeps only rows whose date is
     * today (UTC) or later, compared as text.
     */
    public static List<MovieScreeningOLD> getMovieScreeningList(boolean upcoming) {
        ArrayList<MovieScreeningOLD> l = new ArrayList<MovieScreeningOLD>();

        String queryString = "SELECT * FROM MovieScreenings";
        // Without upcoming there is no WHERE clause at all, so the ORDER BY below attaches
        // straight to the table.
        if (upcoming) {
            // If viewing this view then everything valid must occur the same day or later
            queryString += " WHERE date >= date('now') ";
        }
        queryString += " ORDER BY sort_date, start_hour, start_minute COLLATE NOCASE ASC";

        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM MovieScreeningForms WHERE movie_screening_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while (fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();

            MovieScreeningOLD p = new MovieScreeningOLD(c, forms);
            l.add(p);
        }
        c.close();

        return l;
    }

    //
    // Form
    //

    public static Form getForm(int id) {
        Form f = null;

        String queryString = "SELECT * FROM Forms WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM FormTranslation WHERE formID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            f = new Form(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();

        return f;
    }

    //
    // Screen
    //

    public static void clearScreens() {
        db.mDb.execSQL("DELETE FROM Screens");
        db.mDb.execSQL("DELETE FROM ScreenTranslation");
        db.mDb.execSQL("DELETE FROM ScreenChildren");
        db.mDb.execSQL("DELETE FROM ScreenForms");
    }

    /**
     * Returns the screen with that _id, with its translation and the form ids linked in
     * ScreenForms, or null when there is none.
     */
    public static Screen getScreen(int id) {
        Screen m = null;

        String queryString = "SELECT * FROM Screens WHERE _id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM ScreenTranslation WHERE screenID = ? AND languageID = ?";
                xlate = db.mDb.rawQuery(s, new String[] {"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            List<Integer> forms = new ArrayList<Integer>();
            String s = "SELECT * FROM ScreenForms WHERE screen_id = ?";
            Cursor fc = db.mDb.rawQuery(s, new String[]{""+id});
            while (fc.moveToNext()) {
                forms.add(fc.getInt(fc.getColumnIndex("form_id")));
            }
            fc.close();

            m = new Screen(c, xlate, forms);
            if (xlate != null) xlate.close();
        }
        c.close();

        return m;
    }

    //
    // Coupons
    //

    public static Coupon getCoupon(int id) {
        // Returns the coupon with that id, or null when there is none.
        Coupon p = null;

        String queryString = "SELECT * FROM Coupons WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            p = new Coupon(c);
        }
        c.close();

        return p;
    }

    /**
     * Sets redeemed to 1 on the local Coupons row with that id; if no row has the id, nothing
     * changes. Only the local database is updated.
     */
    public static void redeemCoupon(int id) {
        String strFilter = "id="+id;
        ContentValues args = new ContentValues();
        args.put("redeemed", 1);
        db.mDb.update("Coupons", args, strFilter, null);
    }

    //
    // Weather Type
    //

    public static String getWeatherType() {
        // Returns weatherType from the first System row, or "F" when the System table has no row.
        String queryString = "SELECT weatherType FROM System";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{});
        return (c.moveToFirst()) ? c.getString(0) : "F";
    }

    //
    // Maps
    //

    public static void clearMaps() {
        // Removes maps, their translations and all pins.
        db.mDb.execSQL("DELETE FROM Maps");
        db.mDb.execSQL("DELETE FROM MapTranslation");
        db.mDb.execSQL("DELETE FROM MapPins");
    }

    /**
     * Maps in display_order. The translation table here uses the keys map_id and language_id,
     * unlike the camelCase keys of the other translation tables.
     */
    public static ArrayList<Map> getMapList() {
        ArrayList<Map> l = new ArrayList<Map>();

        String queryString = "SELECT * FROM Maps ORDER BY display_order";
        Cursor c = db.mDb.rawQuery(queryString, null);
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("id"));
            Cursor xlate = null;
            if (languageID != -1) {
                // The id comes from the map's id column, not _id, matching getMap.
                String s = "SELECT * FROM MapTranslation WHERE map_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            Map m = new Map(c, xlate);
            if (xlate != null) xlate.close();
            l.add(m);
        }
        c.close();

        return l;
    }

    /**
     * Returns the map with that id, with its translation, or null when there is none.
     */
    public static Map getMap(int id) {
        Map m = null;

        String queryString = "SELECT * FROM Maps WHERE id=?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + id});
        if (c.moveToFirst()) {
            Cursor xlate = null;
            if (languageID != -1) {
                String s = "SELECT * FROM MapTranslation WHERE map_id = ? AND language_id = ?";
                xlate = db.mDb.rawQuery(s, new String[]{"" + id, "" + languageID});
                if (!xlate.moveToFirst()) {
                    xlate.close();
                    xlate = null;
                }
            }

            m = new Map(c, xlate);
            if (xlate != null) xlate.close();
        }
        c.close();

        return m;
    }

    /**
     * Pins of one map, in whatever order SQLite returns them.
     */
    public static List<MapPin> getMapPinList(int map_id) {
        ArrayList<MapPin> l = new ArrayList<MapPin>();

        String queryString = "SELECT * FROM MapPins WHERE map_id = ?";
        Cursor c = db.mDb.rawQuery(queryString, new String[]{"" + map_id});
        while (c.moveToNext()) {
            MapPin p = new MapPin(c);
            l.add(p);
        }
        c.close();

        return l;
    }

    /**
     * Callback that LoadTask invokes on the UI thread with a fixed name per load, such as
     * "events", "blogs" or "articles". Some names are shared by different loads ("articles" for a
     * full refresh and for a further page, "events" for this app's and another app's events), so a
     * listener can only tell which data set changed, not which call changed it.
     */
    public interface DataSetNotifier {
        public void dataSetChanged(String name);
    }

}
