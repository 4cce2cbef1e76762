package com.lorsalix.android.queeryme.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.StringUtil;
import com.lorsalix.android.queeryme.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single shared access point to the app's SQLite file. The translate* methods all follow one
 * pattern: read the language name from the "userlanguage" preference, map it to Language._id, read
 * the matching row from the *Translation table, and fall back to the base table when there is
 * none.
 */
public class Database {
    private static final String TAG = "Database";
    /**
     * Created lazily by getSingleton and shared by the whole process.
     */
    private static Database mDatabase;
    /**
     * Public so the static load* helpers and other classes can query the same open connection
     * directly.
     */
    public SQLiteDatabase mDb;
    public DatabaseHelper helper;
    private SharedPreferences pref;

    /**
     * Opening the writable database here is what triggers onCreate or onUpgrade. The first
     * getSingleton call may therefore build or rebuild the whole schema.
     */
    private Database(Context context) {
        this.helper = new DatabaseHelper(context);
        this.mDb = this.helper.getWritableDatabase();
    }

    /**
     * The singleton reference is not cleared. getSingleton keeps returning this instance, and
     * nothing here reopens mDb.
     */
    public void close() {
        this.mDb.close();
    }

    /**
     * Synchronized so that two threads cannot each build a helper and open the file twice. The
     * application context is stored so that the singleton does not keep an Activity alive.
     */
    public static synchronized Database getSingleton(Context context) {
        if (mDatabase == null) {
            mDatabase = new Database(context.getApplicationContext());
        }
        return mDatabase;
    }

    /**
     * Deletes every row but keeps the table and its indexes. The name is pasted into the statement
     * because SQLite does not accept identifiers as bound parameters, so aTableName must be a
     * table from createAllTables.
     */
    public void clearTable(String aTableName) {
        this.mDb.beginTransaction();
        try {
            this.mDb.execSQL("DELETE FROM " + aTableName);
            mDb.setTransactionSuccessful();
        } finally {
            this.mDb.endTransaction();
        }
    }

    /**
     * Replaces the entire ApplicationTranslation table with the given list. An empty list leaves
     * the table empty. Map keys are "application_language_id" and "translation_about_publisher". A
     * missing key stores NULL.
     */
    public void setApplicationTranslation(List<Map<String, String>> aActivityList) {
        this.mDb.beginTransaction();
        try {

            // The delete runs inside the transaction. If a later step throws, the previous rows
            // come back on rollback.
            this.mDb.execSQL("DELETE FROM ApplicationTranslation");

            for (Map<String, String> vMap : aActivityList) {
                ContentValues vContentValues = new ContentValues();
                vContentValues.put("languageID", (vMap.get("application_language_id")));
                vContentValues.put("aboutPublisher", vMap.get("translation_about_publisher"));
                // A failed insert returns -1 rather than throwing, so it does not roll back the
                // other rows.
                this.mDb.insert("ApplicationTranslation", null, vContentValues);
            }
            mDb.setTransactionSuccessful();
        } finally {
            this.mDb.endTransaction();
        }
    }

    /**
     * Returns a map with the single key "aboutPublisher". The value comes from the user's language
     * if a translation row exists, otherwise from the Application table. The map is empty when
     * neither table has a row. The language is looked up by its name, stored in the "userlanguage"
     * preference, and resolved to Language._id.
     */
    public Map<String, String> translateApplication(Context aContext) {

        Map<String, String> vTranslatedApplication = new HashMap<String, String>();
        Boolean vTranslated = false;
        // The preferences object is kept in a field shared by all translate* calls, and each call
        // reassigns it.
        pref = PreferenceManager.getDefaultSharedPreferences(aContext);
        String language = pref.getString("userlanguage", "");
        // Only the first Language row with this name is used. The name column has no uniqueness
        // constraint.
        Cursor vLanguageTranslation = this.mDb.query("Language", new String[] { "_id" },  "language=?", new String[] { language }, null, null, null);
        try {
            if (vLanguageTranslation.moveToFirst()) {
                String vLanguageID = vLanguageTranslation.getString(0);
                Log.e("DB","Language ID is "+vLanguageID);
                // vLanguageID is the text form of the INTEGER PRIMARY KEY, so the selection reads,
                // for example, "languageID=3". Only the first translation row is read, because
                // ApplicationTranslation has no key and may hold several rows per language.
                Cursor vApplication = this.mDb.query("ApplicationTranslation", new String[] { "aboutPublisher" }, "languageID=" + vLanguageID, null, null, null, null);
                try {
                    if (vApplication.moveToFirst()) {
                        // A translation row counts even when its aboutPublisher is NULL. In that
                        // case the map holds null and the untranslated text is not used.
                        vTranslated = true;
                        vTranslatedApplication.put("aboutPublisher",  vApplication.getString(0));

                    }
                } finally {
                    vApplication.close();
                }
            }
        } finally {
            vLanguageTranslation.close();
        }
        // Reached when the preference names no known language, or when that language has no
        // translation row.
        if (vTranslated == false) {
            Log.e("DB", "Getting standard version");

            // Application has no key or ordering, so "first row" is whichever row SQLite returns
            // first.
            Cursor vApplication = this.mDb.query("Application", new String[] { "aboutPublisher" }, null, null, null, null,null);
            try {
                if (vApplication.moveToFirst()) {

                vTranslatedApplication.put("aboutPublisher",  vApplication.getString(0));
                }
            } finally {
                vApplication.close();
            }
        }
        return vTranslatedApplication;

    }

    /**
     * Replaces the translations for one tab only. Rows for other tabs stay. Map keys are
     * "language_id", "translation_name" and "translation_description", and the last one is stored
     * in the summary column. A null aTabId deletes nothing, since tabID = NULL is never true in
     * SQL, but the inserts below still add rows with a NULL tabID.
     */
    public void setTabBarTranslations(Long aTabId, List<Map<String, String>> aTranslationList) {
        this.mDb.beginTransaction();
        try {
            this.mDb.execSQL("DELETE FROM TabBarTabTranslation WHERE tabID=?", new Object[] { aTabId });

            for (Map<String, String> vMap : aTranslationList) {
                ContentValues vContentValues = new ContentValues();
                vContentValues.put("tabID", aTabId);
                vContentValues.put("languageID", (vMap.get("language_id")));
                vContentValues.put("name", vMap.get("translation_name"));
                vContentValues.put("summary", vMap.get("translation_description"));
                // insert returns -1 on a failed row instead of throwing, so the transaction still
                // commits the other rows.
                this.mDb.insert("TabBarTabTranslation", null, vContentValues);
            }
            mDb.setTransactionSuccessful();
        } finally {
            this.mDb.endTransaction();
        }
    }

    /**
     * Replaces the sub-tab translations for one (tabID, displayOrder) pair. Other pairs are left
     * alone. Both values are bound as strings. Because both columns have INTEGER affinity, SQLite
     * converts numeric text before comparing and storing. For example, aDisplayOrder "2" matches,
     * and is stored as, the integer 2. Text that is not numeric stays text and will not match
     * stored integers. The column is spelled "TabID" in the WHERE clause, which is fine because
     * SQLite column names are case-insensitive.
     */
    public void setTabBarSubTranslations(String aTabId, String aDisplayOrder, List<Map<String, String>> aTranslationList) {
        this.mDb.beginTransaction();
        try {
            // The delete and the inserts share one transaction. If anything throws, endTransaction
            // runs without setTransactionSuccessful, and the old rows are restored.
            this.mDb.execSQL("DELETE FROM TabBarSubTabTranslation WHERE TabID=? AND displayOrder=?", new Object[] { aTabId, aDisplayOrder });

            for (Map<String, String> vMap : aTranslationList) {
                ContentValues vContentValues = new ContentValues();
                vContentValues.put("tabID", aTabId);
                vContentValues.put("displayOrder", aDisplayOrder);
                // A map that lacks one of these keys puts null, and the column is stored as NULL.
                vContentValues.put("languageID", (vMap.get("sublanguage_id")));
                vContentValues.put("name", vMap.get("subtranslation_name"));
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing.
                // A bad row is skipped, and the remaining rows are still committed.
                this.mDb.insert("TabBarSubTabTranslation", null, vContentValues);
            }
            mDb.setTransactionSuccessful();
        } finally {
            this.mDb.endTransaction();
        }
    }

    /**
     * Returns title, summary, body, imageCaption, imageSource and sourceURL for one blog entry.
     * The values come from the user's language when BlogTranslation has a row for it, otherwise
     * from Blog. The map is empty if aBlogID matches neither. The fields are never mixed: one
     * translation row supplies all six, even where some are NULL.
     */
    public Map<String, String> translateBlog(Context aContext, int aBlogID) {
        Map<String, String> vBlogTranslation = new HashMap<String, String>();
        Boolean vTranslated = false;
        pref = PreferenceManager.getDefaultSharedPreferences(aContext);
        String language = pref.getString("userlanguage", "");
        Cursor vLanguageTranslation = this.mDb.query("Language", new String[] { "_id" },  "language=?", new String[] { language }, null, null, null);
        try {
            if (vLanguageTranslation.moveToFirst()) {
                String vLanguageID = vLanguageTranslation.getString(0);
                // The getString indexes below follow the order of this column array. Adding or
                // reordering a column means updating both the translated and the fallback branch.
                Cursor vBlog = this.mDb.query("BlogTranslation", new String[] { "title", "summary", "body", "imageCaption", "imageSource", "sourceURL" }, "blogID=" + aBlogID + " AND languageID="
                        + vLanguageID, null, null, null, null);
                try {
                    if (vBlog.moveToFirst()) {
                        vTranslated = true;
                        vBlogTranslation.put("title", vBlog.getString(0));
                        vBlogTranslation.put("summary", vBlog.getString(1));
                        vBlogTranslation.put("body", vBlog.getString(2));
                        vBlogTranslation.put("imageCaption", vBlog.getString(3));
                        vBlogTranslation.put("imageSource", vBlog.getString(4));
                        vBlogTranslation.put("sourceURL", vBlog.getString(5));

                    }
                } finally {
                    vBlog.close();
                }
            }
        } finally {
            vLanguageTranslation.close();
        }
        if (vTranslated == false) {
            // The base table is keyed by _id, while the translation table uses blogID.
            Cursor vBlog = this.mDb.query("Blog", new String[] { "title", "summary", "body", "imageCaption", "imageSource", "sourceURL" }, "_id=" + aBlogID, null, null, null, null);
            try {
                if (vBlog.moveToFirst()) {

                    vBlogTranslation.put("title", vBlog.getString(0));
                    vBlogTranslation.put("summary", vBlog.getString(1));
                    vBlogTranslation.put("body", vBlog.getString(2));
                    vBlogTranslation.put("imageCaption", vBlog.getString(3));
                    vBlogTranslation.put("imageSource", vBlog.getString(4));
                    vBlogTranslation.put("sourceURL", vBlog.getString(5));
                }
            } finally {
                vBlog.close();
            }
        }
        return vBlogTranslation;

    }

    /**
     * Builds one HTML string from R.raw.commenttemplate, one filled copy per comment linked to
     * blogid through BlogCommentList. It returns "" when there are no comments, and also when the
     * template cannot be read, in which case the IOException is only logged. It uses the
     * singleton, so the database opens on first use if it is not already open.
     */
    public static String loadBlogComments(Context context, String blogid) {
        String vHTML = "";

        try {
            String htmltemplate = StringUtil.loadRawResourceString(context.getResources(), R.raw.commenttemplate);

            StringBuilder buf = new StringBuilder();
            Cursor cursor = Database.getSingleton(context).mDb.rawQuery(
                    "SELECT _id, title, date, author, userid, body FROM BlogComments WHERE _id IN (SELECT commentID FROM BlogCommentList WHERE blogID=?)", new String[] { blogid });
            try {
                while (cursor.moveToNext()) {
                    String date = Utils.cleanupTextField(cursor.getString(2));
                    String author = Utils.cleanupTextField(cursor.getString(3));
                    String userid = Utils.cleanupTextField(cursor.getString(4));
                    String body = Utils.cleanupTextField(cursor.getString(5));

                    // Each row starts again from the unmodified template, so substitutions from
                    // one comment never carry into the next.
                    String html = htmltemplate;
                    html = StringUtil.replaceAll(html, "__AUTHOR__", author);
                    html = StringUtil.replaceAll(html, "__DATE__", date);
                    html = StringUtil.replaceAll(html, "__BODY__", body);
                    html = StringUtil.replaceAll(html, "__USER_ID__", userid);

                    buf.append(html);
                }
            } finally {
                cursor.close();
            }

            vHTML = buf.toString();
        } catch (IOException aEx) {
            Log.e(Database.class.getName(), "", aEx);
        }

        return vHTML;
    }

    /**
     * Same as loadBlogComments for story comments. The link table here is CommentList, with the
     * columns commentId and storyId rather than commentID and blogID.
     */
    public static String loadComments(Context context, String storyid) {
        String vHTML = "";

        try {
            String htmltemplate = StringUtil.loadRawResourceString(context.getResources(), R.raw.commenttemplate);

            StringBuilder buf = new StringBuilder();
            Cursor cursor = Database.getSingleton(context).mDb
                    .rawQuery("SELECT _id, title, date, author, userid, body FROM Comments WHERE _id IN (SELECT commentId FROM CommentList WHERE storyId=?)", new String[] { storyid });
            try {
                while (cursor.moveToNext()) {
                    String date = Utils.cleanupTextField(cursor.getString(2));
                    String author = Utils.cleanupTextField(cursor.getString(3));
                    String userid = Utils.cleanupTextField(cursor.getString(4));
                    String body = Utils.cleanupTextField(cursor.getString(5));

                    String html = htmltemplate;
                    html = StringUtil.replaceAll(html, "__AUTHOR__", author);
                    html = StringUtil.replaceAll(html, "__DATE__", date);
                    html = StringUtil.replaceAll(html, "__BODY__", body);
                    html = StringUtil.replaceAll(html, "__USER_ID__", userid);

                    buf.append(html);
                }
            } finally {
                cursor.close();
            }

            vHTML = buf.toString();
        } catch (IOException aEx) {
            Log.e(Database.class.getName(), "", aEx);
        }

        return vHTML;
    }

    /**
     * Same lookup pattern as translateBlog for a form's title and instructions. aTranslationID is
     * the form's id, not a translation row id.
     */
    public Map<String, String> translateForm(Context aContext, int aTranslationID) {
        Map<String, String> vFormTranslation = new HashMap<String, String>();
        Boolean vTranslated = false;
        pref = PreferenceManager.getDefaultSharedPreferences(aContext);
        String language = pref.getString("userlanguage", "");
        Cursor vLanguageTranslation = this.mDb.query("Language", new String[] { "_id" },  "language=?", new String[] { language }, null, null, null);
        try {
            if (vLanguageTranslation.moveToFirst()) {
                String vLanguageID = vLanguageTranslation.getString(0);
                Cursor vForm = this.mDb.query("FormTranslation", new String[] { "title", "instructions" }, "formID=" + aTranslationID + " AND languageID="
                        + vLanguageID, null, null, null, null);
                try {
                    if (vForm.moveToFirst()) {
                        vTranslated = true;
                        vFormTranslation.put("title", vForm.getString(0));
                        vFormTranslation.put("instructions", vForm.getString(1));

                    }
                } finally {
                    vForm.close();
                }
            }
        } finally {
            vLanguageTranslation.close();
        }
        if (vTranslated == false) {
            // Forms uses "id" as its primary key, unlike most tables here, which use "_id".
            Cursor vForm = this.mDb.query("Forms", new String[] { "title", "instructions" }, "id=" + aTranslationID, null, null, null, null);
            try {
                if (vForm.moveToFirst()) {

                    vFormTranslation.put("title", vForm.getString(0));
                    vFormTranslation.put("instructions", vForm.getString(1));
                }
            } finally {
                vForm.close();
            }
        }
        return vFormTranslation;

    }

    /**
     * Same lookup pattern for a screen's title, summary and body. The translated branch fills all
     * three keys from one ScreenTranslation row.
     */
    public Map<String, String> translateScreen(Context aContext, int aScreenID) {
        Map<String, String> vScreenTranslation = new HashMap<String, String>();
        Boolean vTranslated = false;
        pref = PreferenceManager.getDefaultSharedPreferences(aContext);
        String language = pref.getString("userlanguage", "");
        Cursor vLanguageTranslation = this.mDb.query("Language", new String[] { "_id" },  "language=?", new String[] { language }, null, null, null);
        try {
            if (vLanguageTranslation.moveToFirst()) {
                String vLanguageID = vLanguageTranslation.getString(0);
                Cursor vScreen = this.mDb.query("ScreenTranslation", new String[] { "title", "summary", "body" }, "screenID=" + aScreenID + " AND languageID=" + vLanguageID,
                        null, null, null, null);
                try {
                    if (vScreen.moveToFirst()) {
                        vTranslated = true;
                        vScreenTranslation.put("title", vScreen.getString(0));
                        vScreenTranslation.put("summary", vScreen.getString(1));
                        vScreenTranslation.put("body", vScreen.getString(2));

                    }
                } finally {
                    vScreen.close();
                }
            }
        } finally {
            vLanguageTranslation.close();
        }
        if (vTranslated == false) {
            // Screens is keyed by _id, while ScreenTranslation uses screenID.
            Cursor vScreen = this.mDb.query("Screens", new String[] { "title", "summary", "body" }, "_id=" + aScreenID, null, null, null, null);
            try {
                if (vScreen.moveToFirst()) {

                    vScreenTranslation.put("title", vScreen.getString(0));
                    vScreenTranslation.put("summary", vScreen.getString(1));
                    vScreenTranslation.put("body", vScreen.getString(2));
                }
            } finally {
                vScreen.close();
            }
        }
        return vScreenTranslation;

    }

    /**
     * Builds HTML from R.raw.screenchildtemplate for every screen linked under screenid in
     * ScreenChildren. It returns "" when there are no children, or when the template fails to
     * load.
     */
    public static String loadScreenChildren(Context context, String screenid) {
        String vHTML = "";

        try {
            String htmltemplate = StringUtil.loadRawResourceString(context.getResources(), R.raw.screenchildtemplate);

            StringBuilder buf = new StringBuilder();
            // ScreenChildren.displayOrder is not part of this query, so children are not ordered
            // by it.
            Cursor cursor = Database.getSingleton(context).mDb.rawQuery("SELECT _id, title, summary FROM Screens WHERE _id IN (SELECT childID FROM ScreenChildren WHERE parentID=?)",
                    new String[] { screenid });
            try {
                while (cursor.moveToNext()) {
                    String childID = Utils.cleanupTextField(cursor.getString(0));
                    String title = Utils.cleanupTextField(cursor.getString(1));
                    String summary = Utils.cleanupTextField(cursor.getString(2));

                    // Each row starts from htmltemplate itself, so every child gets a fresh copy
                    // of the template.
                    String html = StringUtil.replaceAll(htmltemplate, "__TITLE__", title);
                    html = StringUtil.replaceAll(html, "__SUMMARY__", summary);
                    html = StringUtil.replaceAll(html, "__CHILDID__", childID);

                    buf.append(html);
                }
            } finally {
                cursor.close();
            }

            vHTML = buf.toString();
        } catch (IOException aEx) {
            Log.e(Database.class.getName(), "", aEx);
        }

        return vHTML;
    }


    /**
     * Inner class, so each helper is tied to the Database instance that created it.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        public static final String DB_NAME = "queeryme.db";
        /**
         * Raising this number sends existing installs through onUpgrade, which wipes all tables.
         * Lowering it is not handled here: onDowngrade is not overridden, and SQLiteOpenHelper's
         * default refuses to open a database whose stored version is higher.
         */
        final static int DB_VERSION = 77;

        public DatabaseHelper(Context context) {
            // A null factory means queries return Android's default cursor type.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            android.util.Log.i(TAG, "Upgrading this database.");
            this.deleteAllTables(db);
            this.createAllTables(db);
        }

        /**
         * Deletes all the tables in the database.
         *
         * @param db
         * The database that the tables will be deleted from.
         */
        private void deleteAllTables(SQLiteDatabase db) {
            // Table names are collected first and dropped afterwards, so the schema never changes
            // while the cursor over sqlite_master is still open. Dropping a table also drops its
            // indexes, which is why createAllTables can recreate the indexes under the same names
            // without a clash.
            List<String> tables = new ArrayList<String>();

            // In sqlite_master the columns are type, name, tbl_name, rootpage and sql, so
            // getString(1) below reads the table name.
            Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String tableName = cursor.getString(1);
                // android_metadata holds the locale Android keeps for this database.
                // sqlite_sequence is internal to SQLite and cannot be dropped. Both are left in
                // place.
                if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence")) {
                    tables.add(tableName);
                }
                cursor.moveToNext();
            }
            cursor.close();

            for (String tableName : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        }

        /**
         * Creates all table in the database.
         *
         * @param db
         * The database that the tables will be created in.
         */
        private void createAllTables(SQLiteDatabase db) {
            // ====================== System ================== //
            // - cityID: integer
            db.execSQL("CREATE TABLE System ( " + "cityID INTEGER, " +
                    "cityName TEXT, " +
                    "languageID INTEGER, " +
                    "ads TEXT, " +
                    "ads_stories TEXT, " +
                    "dfpNetworkCode TEXT, " +
                    "dfpPublisherCode TEXT, " +
                    "ad_frequency INTEGER, " +
                    "gotNews INTEGER, " +
                    "gotEvents INTEGER, " +
                    "gotPhotos INTEGER, " +
                    "gotSponsors INTEGER, " +
                    "gotFilmScreenings INTEGER, " +
                    "gotConferenceEvents INTEGER, " +
                    "gotConferencePresenters INTEGER, " +
                    "gotConferenceTracks INTEGER, " +
                    "gotMaps INTEGER, " +
                    "gotHotels INTEGER, " +
                    "weatherType TEXT, " +
                    "ticketingURL TEXT);");

            // ====================== SystemNotifications ================== //
            db.execSQL("CREATE TABLE SystemNotifications ( " + "id INTEGER, " +
                    "device_type TEXT, " +
                    "title TEXT, " +
                    "text TEXT, " +
                    "button1 TEXT, " +
                    "button1_link TEXT, " +
                    "button2 TEXT, " +
                    "button2_link TEXT, " +
                    "button3 TEXT, " +
                    "button3_link TEXT, " +
                    "button_cancel TEXT);");

            // ====================== Language ================== //
            // - _id: integer - primary key
            // - language: text - the name of the language
            db.execSQL("CREATE TABLE Language ( _id INTEGER PRIMARY KEY, language TEXT);");

            // ====================== LanguageTranslation ================== //
            // - languageID: integer
            // - english: text
            // - other: text
            db.execSQL("CREATE TABLE LanguageTranslation ( languageID INTEGER, " +
                    "english TEXT, " +
                    "other TEXT);");
            // ====================== Application =======================
            db.execSQL("CREATE TABLE Application ( aboutPublisher TEXT);");
            // ====================== Application Translation =======================
            db.execSQL("CREATE TABLE ApplicationTranslation ( languageID INTEGER, aboutPublisher TEXT);");

            // ====================== TabBarTab ================== //
            // - _id: integer - the id from the server
            // - displayOrder: integer - the display order of the tabbar
            // - name: text - the name of the tab bar item
            // - summary: text - a short summary of the tab bar item
            // - hub_id: integer - the ID of the hub that the tab bar item links
            // to
            db.execSQL("CREATE TABLE TabBarTab ( _id INTEGER PRIMARY KEY, " +
                    "displayOrder INTEGER, " +
                    "icon TEXT, " +
                    "icon_file TEXT, " +
                    "name TEXT, " +
                    "summary TEXT, " +
                    "type TEXT, " +
                    "hub_id INTEGER, " +
                    "var1 TEXT, " +
                    "var2 TEXT, " +
                    "var3 TEXT," +
                    "var4 TEXT," +
                    "var5 TEXT," +
                    "synopsis_display TEXT," +
                    "synopsis_custom_field INTEGER);");

            // ====================== TabBarTabTranslation ================== //
            // - tabID: integer - the id of the tab
            // - name: text - the name of the tab bar item
            // - summary: text - a short summary of the tab bar item
            db.execSQL("CREATE TABLE TabBarTabTranslation ( tabID INTEGER, " +
                    "languageID INTEGER, " +
                    "name TEXT, " +
                    "summary TEXT);");
            // ============= TabBarSubTab ============== //
            // - tabID: integer - the id of the tab
            // - name: text - the name of the tab bar item
            // - var1: text - the variable
            // - subTabID: integer - actual id of the tab bar sub tab
            db.execSQL("CREATE TABLE TabBarSubTab ( displayOrder INTEGER, " +
                    "name TEXT, " +
                    "var1 TEXT, " +
                    "subTabID INTEGER, " +
                    "tabID INTEGER);");
            // ============= TabBarSubTabTranslation ============== //
            // - tabID: integer - the id of the tab
            // - name: text - the name of the tab bar item
            // - displayOrder: integer - the position of the sub tab
            db.execSQL("CREATE TABLE TabBarSubTabTranslation ( displayOrder INTEGER, " +
                    "languageID INTEGER, " +
                    "name TEXT, " +
                    "tabID INTEGER);");

            // ====================== Channel ================== //
            // -_id: Integer
            // -name: Text
            // -status: Text
            db.execSQL("CREATE TABLE Channel ( _id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "status TEXT);");
            // ====================== Channel Translation ================== //
            // -channelID: Integer
            // -languageID: Integer
            db.execSQL("CREATE TABLE ChannelTranslation ( channelID INTEGER, " +
                    "languageID INTEGER, " +
                    "name TEXT);");
            // ====================== App ================== //
            // -cityID: Text
            db.execSQL("CREATE TABLE App ( _id INTEGER PRIMARY KEY, " +
                    "cityID TEXT, " +
                    "AndroidID TEXT, " +
                    "title TEXT, " +
                    "type TEXT, " +
                    "alpha TEXT);");

            // ====================== Stories ================== //
            // - _id: integer - the id from the server
            // - channel: text - the type of news items
            // - author: text - the news items author
            // - credential: text - the authors credential
            // - summary: text - the short summary of the news items
            // - body: text - the longer body the the news items
            // - hero: text - whether it is a hero story
            // - image: text - a photo if the news item has one
            // - title: text - the headline of the news item
            db.execSQL("CREATE TABLE Stories ( " + "_id INTEGER PRIMARY KEY, " +
                    "channel TEXT, " +
                    "author TEXT, " +
                    "credential TEXT, " +
                    "link TEXT, " +
                    "summary TEXT, " +
                    "sourceURL TEXT, " +
                    "pubDate TEXT, " +
                    "sortDate INTEGER, " +
                    "body TEXT, " +
                    "hero TEXT, " +
                    "image TEXT, " +
                    "imageCaption TEXT, " +
                    "imageSource TEXT, " +
                    "title TEXT," +
                    "updated INTEGER);");
            // ====================== Stories Translation ================== //
            // - storyID: integer - the id from the server
            // - summary: text - the short summary of the news items
            // - body: text - the longer body the the news items
            // - title: text - the headline of the news item
            db.execSQL("CREATE TABLE StoryTranslation ( storyID INTEGER, " +
                    "languageID INTEGER, " +
                    "title TEXT, " +
                    "summary TEXT, " +
                    "body TEXT, " +
                    "imageCaption TEXT, " +
                    "imageSource TEXT, " +
                    "sourceURL TEXT);");

            // Index names share one namespace across the whole database. A new index must use a
            // name that is not already taken, or CREATE INDEX fails and the schema build rolls
            // back.
            db.execSQL("CREATE INDEX story_type ON Stories(channel);");
            db.execSQL("CREATE INDEX story_sort ON Stories(sortDate);");

            // ====================== Comments ================== //
            // - _id: integer - the id from the server
            // - title: text - the title of the comment
            // - date: text - the date of the comment
            // - author: text - the implied author of the comment
            // - body: text - the short body of the comment
            db.execSQL("CREATE TABLE Comments ( " + "_id INTEGER PRIMARY KEY, " +
                    "title TEXT, " +
                    "date TEXT, " +
                    "author TEXT, " +
                    "userid TEXT, " +
                    "body TEXT);");
            // ====================== CommentList ================== //
            // - storyId: integer - link between comments and stories
            // - commentId: integer - link between comments and stories
            // - PRIMARY KEY(storyId, commentId)
            db.execSQL("CREATE TABLE CommentList ( " + "storyId INTEGER, " +
                    "commentId INTEGER, " +
                    "PRIMARY KEY(storyId, commentId));");

            // ====================== ChannelList ================== //
            // -storyID: Integer
            // -channelID: Integer
            db.execSQL("CREATE TABLE ChannelList ( " + "storyID INTEGER, " +
                    "channelID INTEGER);");

            // ============= Blogger ============== //
            // - _id: integer - the id from the server
            // - bio: text - mini bio
            // - name: string - persons name
            db.execSQL("CREATE TABLE Blogger ( " + "_id INTEGER PRIMARY KEY, " +
                    "bio TEXT, " +
                    "name TEXT);");

            // ====================== Blogger Translation ================== //
            // -bloggerID: Integer
            // -languageID: Integer
            // - bio: text - mini bio
            // - name: string - persons name
            db.execSQL("CREATE TABLE BloggerTranslation ( " + "bloggerID INTEGER, " +
                    "languageID INTEGER, " +
                    "bio TEXT, " +
                    "name TEXT);");

            // ====================== Blog ================== //
            // - _id: integer - the id from the server
            // - author: text - the blog items author
            // - credential: text - the authors credential
            // - summary: text - the short summary of the blog item
            // - body: text - the longer body the the blog item
            // - image: text - a photo if the blog item has one
            // - title: text - the headline of the blog item
            db.execSQL("CREATE TABLE Blog ( " + "_id INTEGER PRIMARY KEY, " +
                    "bloggerID INTEGER, " +
                    "author TEXT, " +
                    "credential TEXT, " +
                    "link TEXT, " +
                    "summary TEXT, " +
                    "sourceURL TEXT, " +
                    "pubDate TEXT, " +
                    "sortDate INTEGER, " +
                    "body TEXT, " +
                    "image TEXT, " +
                    "imageCaption TEXT, " +
                    "imageSource TEXT, " +
                    "title TEXT," +
                    "updated INTEGER);");

            // ============= BlogTranslation ============== //
            // - blogID: integer - the id from the server
            // - summary: text - the blog items summary
            // - title: text - the blog items title
            // - body: text - the body of the blog item
            db.execSQL("CREATE TABLE BlogTranslation ( " + "blogID INTEGER, " +
                    "languageID INTEGER, " +
                    "title TEXT, " +
                    "summary TEXT, " +
                    "body TEXT, " +
                    "imageCaption TEXT, " +
                    "imageSource TEXT, " +
                    "sourceURL TEXT);");

            // Blog lists sorted by sortDate use this index. It is created after its table, because
            // CREATE INDEX needs the table to exist.
            db.execSQL("CREATE INDEX blog_sort ON Blog(sortDate);");

            // ====================== Blog Comments ================== //
            // - _id: integer - the id from the server
            // - title: text - the title of the comment
            // - date: text - the date of the comment
            // - author: text - the implied author of the comment
            // - body: text - the short body of the comment
            db.execSQL("CREATE TABLE BlogComments ( " + "_id INTEGER PRIMARY KEY, " +
                    "title TEXT, " +
                    "date TEXT, " +
                    "author TEXT, " +
                    "userid TEXT, " +
                    "body TEXT);");
            // ====================== Blog CommentList ================== //
            // - blogID: integer - blog id
            // - commentID: integer - comment id
            // - PRIMARY KEY(blogID, commentID)
            db.execSQL("CREATE TABLE BlogCommentList ( " + "blogID INTEGER, " +
                    "commentID INTEGER, " +
                    "PRIMARY KEY(blogID, commentID));");
            // ====================== Album ================== //
            // - _id: integer - the id from the server
            // - numPhotos: integer - the number of photos expected in the album
            // - location: text - location information
            // - title: text - title of the photo album
            db.execSQL("CREATE TABLE PhotoAlbums ( " + "_id INTEGER PRIMARY KEY, " +
                    "numPhotos INTEGER, " +
                    "location TEXT, " +
                    "title TEXT, " +
                    "link TEXT, " +
                    "description TEXT, " +
                    "pubDate TEXT, " +
                    "sortDate INTEGER, " +
                    "imageUrl TEXT, " +
                    "sourceUrl TEXT, " +
                    "updated INTEGER );");
            // ====================== Photo Album Translation ================== //
            // -photoalbumID: Integer
            // -languageID: Integer
            // - title: string
            // - summary: text
            db.execSQL("CREATE TABLE PhotoAlbumTranslation ( " + "photoalbumID INTEGER, " +
                    "languageID INTEGER, " +
                    "sourceURL TEXT, " +
                    "title TEXT, " +
                    "summary TEXT);");
            // Created after PhotoAlbums, for the same reason as the other indexes: the table must
            // already exist.
            db.execSQL("CREATE INDEX photoalbum_sort ON PhotoAlbums(sortDate);");

            // ====================== YouShootAlbums photos ================== //
            // - id: integer - the id from the server
            // - name: text - the album name
            // - display_order: integer - the sort order
            // - summary: text - album summary
            db.execSQL("CREATE TABLE YouShootAlbums ( " + "id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "display_order INTEGER, " +
                    "summary TEXT," +
                    "count INTEGER);");

            // ====================== MyPhotos ================== //
            // - id: integer - the id from the server
            // - caption: text - caption of the media item
            // - type: text - image or video
            // - status: text - whether it's approved or not yet approved
            db.execSQL("CREATE TABLE MyPhotos ( " + "id INTEGER PRIMARY KEY, " +
                    "caption TEXT, " +
                    "status TEXT, " +
                    "type TEXT," +
                    "category_id INTEGER);");


            // ============= listings ============== //
            // - _id: integer - the id from the server
            // - address1: text
            // - address2: text
            // - body: text - the body of the listing
            // - city: integer
            // - email: text
            // - latitude: text
            // - longitude: text
            // - name: text
            // - phone: text
            db.execSQL("CREATE TABLE Listings ( " + "_id INTEGER PRIMARY KEY, " +
                    "address1 TEXT, " +
                    "address2 TEXT, " +
                    "alpha TEXT, " +
                    "body TEXT, " +
                    "city INTEGER, " +
                    "email TEXT, " +
                    "latitude TEXT, " +
                    "longitude TEXT, " +
                    "name TEXT, " +
                    "phone TEXT," +
                    "fragment_photo TEXT," +
                    "region TEXT," +
                    "summary TEXT," +
                    "url TEXT," +
                    "zip TEXT );");
            // ====================== Listing Translation ================== //
            // -listingID: Integer
            // - languageID: integer
            // - summary: text
            // - body: text
            db.execSQL("CREATE TABLE ListingTranslation ( " + "listingID INTEGER, " +
                    "languageID INTEGER, " +
                    "summary TEXT, " +
                    "body TEXT);");



            // ============= events ============== //
            // - id: integer - the id from the server
            // - app_id: integer - the id for the app
            // - app_link: integer - link to fullscreen new listings
            // - business_id
            // - listing_id
            // - movie_id
            // - photo: text - listing photo
            // - title: text - event title
            // - synopsis
            // - description
            // - location
            // - where_at: text - listing address
            // - repeat: text
            // - map_id
            // - map_pin_id
            // - ticket_url
            // - pub_date: text
            db.execSQL("CREATE TABLE Events ( " + "id INTEGER PRIMARY KEY, " +
                    "type TEXT, " +
                    "src TEXT, " +
                    "hub_id INTEGER, " +
                    "app_id INTEGER, " +
                    "app_link INTEGER, " +
                    "listing_id INTEGER, " +
                    "movie_id INTEGER, " +
                    "photo TEXT, " +
                    "title TEXT, " +
                    "synopsis TEXT, " +
                    "description TEXT, " +
                    "business_id INTEGER, " +
                    "location TEXT, " +
                    "where_at TEXT," +
                    "repeat TEXT, " +
                    "map_id INTEGER, " +
                    "map_pin_id INTEGER, " +
                    "ticket_url TEXT, " +
                    "showclix_id TEXT, " +
                    "event_url TEXT, " +
                    "sort_date TEXT, " +
                    "pub_date TEXT, " +
                    "start_date TEXT, " +
                    "start_millis INTEGER, " +
                    "start_hour TEXT, " +
                    "start_minute TEXT, " +
                    "end_date TEXT, " +
                    "end_millis INTEGER, " +
                    "end_hour TEXT, " +
                    "end_minute TEXT, " +
                    "all_day_event INTEGER, " +
                    "geo_fence_meters REAL, " +
                    "geo_fence_notify_users INTEGER, " +
                    "geo_fence_hello TEXT, " +
                    "geo_fence_goodbye TEXT);");

            // ====================== Event Translation ================== //
            // -eventID: Integer
            // - name: string
            // - body: text
            // - location: text
            db.execSQL("CREATE TABLE EventTranslation ( " + "eventID INTEGER, " +
                    "languageID INTEGER, " +
                    "pubDate TEXT," +
                    "body TEXT, " +
                    "location TEXT, " +
                    "name TEXT, " +
                    "summary TEXT);");

            // add index on sort date
            db.execSQL("CREATE INDEX event_sort ON Events(sort_date);");

            // ====================== event_categories ================== //
            // - id: INTEGER - the id from the server
            // - display_order: integer
            // - name
            db.execSQL("CREATE TABLE EventCategories ( " +
                    "id INTEGER PRIMARY KEY, " + // the category id
                    "display_order INTEGER, " +
                    "name TEXT);");
            // ====================== EventCategoryTranslation ================== //
            // -category_id: Integer
            // -language_id: Integer
            // -name: string
            db.execSQL("CREATE TABLE EventCategoryTranslation ( " + "category_id INTEGER, " +
                    "language_id INTEGER, " +
                    "name TEXT);");

            // ====================== Events Categories ================== //
            // -event_id: Integer
            // -category_id: Integer
            db.execSQL("CREATE TABLE EventsCategories ( " + "event_id INTEGER, " +
                    "category_id INTEGER, " +
                    "PRIMARY KEY(event_id, category_id));");
            // ====================== EventForms ================== //
            // -event_id: Integer
            // -form_id: Integer
            db.execSQL("CREATE TABLE EventForms ( " + "event_id INTEGER, " +
                    "form_id INTEGER);");

            // ====================== Conference Presenters ================== //
            // -_id: Integer
            // -affiliation: string
            // -firstname: string
            // -lastname: string
            // -title: string
            db.execSQL("CREATE TABLE ConferencePresenters ( " + "_id INTEGER PRIMARY KEY, " +
                    "affiliation TEXT, " +
                    "firstname TEXT, " +
                    "lastname TEXT, " +
                    "bio TEXT, " +
                    "fragment_photo TEXT, " +
                    "title TEXT );");
            // add index on last name
            db.execSQL("CREATE INDEX conferencepresenters_sort_lastname ON ConferencePresenters(lastname);");
            // ====================== Conference Presenter Translation ================== //
            // -presenterID: Integer
            // -languageID: integer
            // -bio: text
            // -title: string
            db.execSQL("CREATE TABLE ConferencePresenterTranslation ( " + "presenterID INTEGER, " +
                    "languageID INTEGER, " +
                    "bio TEXT, " +
                    "title TEXT );");
            // ====================== Conference Tracks ================== //
            // -_id: Integer
            // -displayOrder: integer
            // -name: string
            db.execSQL("CREATE TABLE ConferenceTracks ( " + "_id INTEGER PRIMARY KEY, " +
                    "displayOrder INTEGER, " +
                    "name TEXT );");
            // add index on displayOrder
            db.execSQL("CREATE INDEX conferencetracks_sort_displayOrder ON ConferenceTracks(displayOrder);");
            // ====================== Conference Track Translation ================== //
            // -trackID: Integer
            // -languageID: integer
            // -name: string
            db.execSQL("CREATE TABLE ConferenceTrackTranslation ( " + "trackID INTEGER, " +
                    "languageID INTEGER, " +
                    "name TEXT );");
            // ====================== Conference Event Presenters ================== //
            // -eventID: Integer
            // -presenterID: Integer
            // -PRIMARY KEY(eventID, presenterID)
            db.execSQL("CREATE TABLE ConferenceEvents_Presenters ( " + "eventID INTEGER, " +
                    "presenterID INTEGER, " +
                    "PRIMARY KEY(eventID, presenterID));");
            // ====================== Conference Event Tracks ================== //
            // -event_id: Integer
            // -track_id: integer
            // -PRIMARY KEY(event_id, track_id)
            db.execSQL("CREATE TABLE ConferenceEventsTracks ( " + "event_id INTEGER, " +
                    "track_id INTEGER, " +
                    "PRIMARY KEY(event_id, track_id));");
            // ====================== Sponsor Categories ================== //
            // -_id: Integer
            // -displayOrder: integer
            // -name: string
            db.execSQL("CREATE TABLE SponsorCategories ( " + "_id INTEGER PRIMARY KEY, " +
                    "displayOrder INTEGER, " +
                    "name TEXT );");
            // ====================== Sponsor Category Translation ================== //
            // -categoryID: Integer
            // -languageID: integer
            // -name: string
            db.execSQL("CREATE TABLE SponsorCategoryTranslation ( " + "categoryID INTEGER, " +
                    "languageID INTEGER, " +
                    "name TEXT);");
            // add index on displayOrder
            db.execSQL("CREATE INDEX sponsorcategories_sort_displayOrder ON SponsorCategories(displayOrder);");
            // ====================== Sponsors ================== //
            // -_id: Integer
            // -alpha: string
            // -categoryID: integer
            // -name: string
            // -fragment_photo: string
            // -summary: string
            // -url: string
            db.execSQL("CREATE TABLE Sponsors ( " + "_id INTEGER PRIMARY KEY, " +
                    "alpha TEXT, " +
                    "categoryID INTEGER, " +
                    "name TEXT, " +
                    "fragment_photo TEXT, " +
                    "summary TEXT, " +
                    "url TEXT );");
            // ====================== Sponsor Translation ================== //
            // -sponsorID: Integer
            // -languageID: integer
            // -summary: string
            // -name: string
            db.execSQL("CREATE TABLE SponsorTranslation ( " + "sponsorID INTEGER, " +
                    "languageID INTEGER, " +
                    "summary TEXT, " +
                    "name TEXT);");
            // add index on category
            db.execSQL("CREATE INDEX sponsors_sort_category ON Sponsors(categoryID);");
            // add index on alpha
            db.execSQL("CREATE INDEX sponsors_sort_alpha ON Sponsors(alpha);");
            // ====================== Hotels ================== //
            // -hotel_id: Integer PRIMARY KEY
            // -business_id: Integer
            // -display_order: INT
            // -booking_url: string
            // -description: text
            // -logo: string
            // -photo: string
            db.execSQL("CREATE TABLE Hotels ( " + "hotel_id INTEGER PRIMARY KEY, " +
                    "business_id INTEGER, " +
                    "display_order INTEGER, " +
                    "booking_url TEXT, " +
                    "description TEXT, " +
                    "logo TEXT, " +
                    "photo TEXT);");
            // ====================== Hotel Translation ================== //
            // -hotelID: Integer
            // -languageID: integer
            // -body: string
            db.execSQL("CREATE TABLE HotelTranslation ( " + "hotelID INTEGER, " +
                    "languageID INTEGER, " +
                    "body TEXT);");
            // add index on displayOrder
            db.execSQL("CREATE INDEX hotels_sort_displayOrder ON Hotels(display_order);");
            // ====================== Movies ================== //
            // -_id: Integer PRIMARY KEY
            // -body: Text
            // -categoryID: Integer
            // -country: Text
            // -director: Text
            // -minutes: Integer
            // -title: Text
            // -alpha: Text
            // -trailerURL: Text
            // -fragment_photo: Text
            db.execSQL("CREATE TABLE Movies ( " +
                    "_id INTEGER PRIMARY KEY, " +
                    "body TEXT, " +
                    "categoryID INTEGER, " +
                    "country TEXT, " +
                    "director TEXT, " +
                    "minutes INTEGER, " +
                    "title TEXT, " +
                    "alpha TEXT, " +
                    "trailerURL TEXT, " +
                    "fragment_photo TEXT," +
                    "year TEXT );");

            // ====================== Movie Translation ================== //
            // -movieID: Integer
            // -languageID: Integer
            // -body: Text
            // -title: Text
            db.execSQL("CREATE TABLE MovieTranslation ( " +
                    "movieID INTEGER, " +
                    "languageID INTEGER, " +
                    "body TEXT, " +
                    "title TEXT );");
            // ====================== Movie Categories  ================== //
            // -_id: Integer PRIMARY KEY
            // -name: text
            db.execSQL("CREATE TABLE MovieCategories ( " + "_id INTEGER PRIMARY KEY, " +
                    "name TEXT);");
            // ====================== Movie Category Translation ================== //
            // -categoryID: Integer
            // -languageID: Integer
            // -name: Text
            db.execSQL("CREATE TABLE MovieCategoryTranslation ( " +
                    "categoryID INTEGER, " +
                    "languageID INTEGER, " +
                    "name TEXT);");
            // ====================== Movie Forms ================== //
            // -movie_id: Integer
            // -form_id: Integer
            db.execSQL("CREATE TABLE MovieForms ( " + "movie_id INTEGER, " +
                    "form_id INTEGER);");
            // ============= Screens ============== //
            // - _id: integer - the id from the server
            // - body: text
            // - colorBkg: text
            // - colorBody: text
            // - colorMenuBkg: text
            // - colorMenuSummary: text
            // - colorMenuTitle: text
            // - colorTitle: text
            // - gotPhoto: text
            // - photoHeight: Int
            // - photoWidth: int
            // - portrait_bg_change_date
            // - landscape_bg_change_date
            // - summary: text
            // - title: text
            // - type: text,
            // - url: text
            db.execSQL("CREATE TABLE Screens ( " + "_id INTEGER PRIMARY KEY, " +
                    "body TEXT, " +
                    "colorBkg TEXT, " +
                    "colorBody TEXT, " +
                    "colorMenuBkg TEXT, " +
                    "colorMenuSummary TEXT, " +
                    "colorMenuTitle TEXT, " +
                    "colorTitle TEXT, " +
                    "gotPhoto TEXT, " +
                    "photoHeight INTEGER, " +
                    "photoWidth INTEGER, " +
                    "portrait_bg_change_date TEXT, " +
                    "landscape_bg_change_date TEXT, " +
                    "summary TEXT, " +
                    "title TEXT, " +
                    "type TEXT, " +
                    "url TEXT);");
            // ====================== Screen Translation  ================== //
            // -screenID: Integer
            // -languageID: Integer
            // -title: Text
            // -body: Text
            // -summary: Text
            db.execSQL("CREATE TABLE ScreenTranslation ( " +
                    "screenID INTEGER, " +
                    "languageID INTEGER, " +
                    "title TEXT, " +
                    "body TEXT, " +
                    "summary TEXT);");
            // ====================== Screen Children ================== //
            // - parentID: Integer
            // - childID: Integer
            // - displayOrder: Integer
            // - PRIMARY KEY(parentID, childID)
            db.execSQL("CREATE TABLE ScreenChildren ( " + "parentID INTEGER, " +
                    "childID INTEGER, " +
                    "displayOrder INTEGER, " +
                    "PRIMARY KEY(parentID, childID));");
            // ====================== Screen Forms ================== //
            // -screen_id: Integer
            // -form_id: Integer
            db.execSQL("CREATE TABLE ScreenForms ( " + "screen_id INTEGER, " +
                    "form_id INTEGER);");

            // ============= Giveaway ============== //
            // - _id: integer - the id from the server
            // - categoryID: text
            // - cityID: text
            // - flightBegin: text
            // - flightEnd: text
            // - imageURL: text
            // - link text
            // - localOffer: text
            // - name: text
            // - offer: text
            // - productID: text
            // - synopsis: text
            // - imageCaption: text
            db.execSQL("CREATE TABLE Giveaway ( " + "_id INTEGER PRIMARY KEY, " +
                    "categoryID TEXT, " +
                    "cityID TEXT, " +
                    "flightBegin TEXT, " +
                    "flightEnd TEXT, " +
                    "imageURL TEXT, " +
                    "link TEXT, " +
                    "localOffer TEXT, " +
                    "name TEXT, " +
                    "offer TEXT, " +
                    "productID TEXT, " +
                    "synopsis TEXT, " +
                    "imageCaption TEXT);");

            // add index on category
            db.execSQL("CREATE INDEX giveaway_type ON Giveaway(categoryID);");

            // ====================== MyGiveaways ================== //
            // - id: integer - the id from the server
            // - winner: integer
            db.execSQL("CREATE TABLE MyGiveaways ( " + "id INTEGER PRIMARY KEY, " +
                    "winner INTEGER);");


            // ====================== Cities ================== //
            // -id: Integer PRIMARY KEY
            // -name: string
            // -country_region: Text
            db.execSQL("CREATE TABLE Cities ( " + "id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "country_region TEXT, " +
                    "latitude REAL, " +
                    "longitude REAL," +
                    "map_zoom REAL);");
            // ====================== Business Category ================== //
            // - name
            // - icon
            // - id
            // - displayOrder
            db.execSQL("CREATE TABLE BusinessCategory ( " + "id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "icon TEXT, " +
                    "displayOrder INTEGER);");
            // ====================== Business Category Cities ================== //
            // - category_id
            // - city_id
            // - PRIMARY KEY(category_id, city_id)
            db.execSQL("CREATE TABLE BusinessCategoryCities ( " + "category_id INTEGER, " +
                    "city_id INTEGER, " +
                    "PRIMARY KEY(category_id, city_id));");
            // ====================== Business Category Map ================== //
            // - business_id
            // - category_id
            // - PRIMARY KEY(business_id, category_id)
            db.execSQL("CREATE TABLE BusinessCategoryMap ( " + "business_id INTEGER, " +
                    "category_id INTEGER, " +
                    "PRIMARY KEY(business_id, category_id));");
            // ====================== Businesses ================== //
            // - id: Integer PRIMARY KEY
            // - name: string
            // - featured: string
            // - summary: text
            // - alpha: text
            // - address1: text
            // - address2: text
            // - city: text
            // - region: text
            // - zip: text
            // - phone: text
            // - email: text
            // - url: text
            // - description: text
            // - latitude: real
            // - longitude: real
            // - photo: text
            // - city_id: integer
            // - location_id: integer
            db.execSQL("CREATE TABLE Businesses ( " + "id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "featured TEXT, " +
                    "summary TEXT, " +
                    "alpha TEXT, " +
                    "address1 TEXT, " +
                    "address2 TEXT, " +
                    "city TEXT, " +
                    "region TEXT, " +
                    "zip TEXT, " +
                    "phone TEXT, " +
                    "email TEXT, " +
                    "url TEXT, " +
                    "description TEXT, " +
                    "latitude REAL, " +
                    "longitude REAL, " +
                    "photo TEXT, " +
                    "city_id INTEGER, " +
                    "location_id INTEGER);");
            // ====================== Business Custom Fields ================== //
            // - id: integer
            // - name: string
            db.execSQL("CREATE TABLE BusinessCustomFields ( " + "id INTEGER PRIMARY KEY, " +
                    "name TEXT);");
            // ====================== Business Custom Field Matrix ================== //
            // - business_id: integer
            // - field_id: integer
            // - value
            db.execSQL("CREATE TABLE BusinessCustomFieldMatrix ( " + "business_id INTEGER, " +
                    "field_id INTEGER, " +
                    "value TEXT);");

            // ============= WelcomeScreens ============== //
            // - id: integer
            // - title: text
            // - body: text
            // - display_order: integer
            db.execSQL("CREATE TABLE WelcomeScreens ( " + "id INTEGER PRIMARY KEY, " +
                    "title TEXT, " +
                    "body TEXT, " +
                    "display_order INTEGER);");
            // ============= WelcomeScreenTranslation ============== //
            // - welcomeID: integer
            // - languageID: integer
            // - title: text
            // - body: text
            db.execSQL("CREATE TABLE WelcomeScreenTranslation ( " + "welcomeID INTEGER, " +
                    "languageID INTEGER, " +
                    "title TEXT, " +
                    "body TEXT);");

            // ====================== Forms ================== //
            // -id: Integer PRIMARY KEY
            // -instructions: text - instructions at top of form
            // -confirmation: text
            // -social_media_text: text - text for social media
            // -link_to_text: text - text for link to text
            // -login: text - login or not
            // -title: Text - title of the form
            // -type: text
            db.execSQL("CREATE TABLE Forms ( " + "id INTEGER PRIMARY KEY, " +
                    "instructions TEXT, " +
                    "confirmation TEXT, " +
                    "social_media_text TEXT, " +
                    "link_to_text TEXT, " +
                    "login TEXT, " +
                    "title TEXT, " +
                    "type TEXT);");
            // ====================== Form Translation  ================== //
            // -formID: Integer
            // -type: Text
            // -languageID: Integer
            // -title: Text
            // -instructions: Text
            db.execSQL("CREATE TABLE FormTranslation ( " + "formID INTEGER, " +
                    "type TEXT, " +
                    "languageID INTEGER, " +
                    "title TEXT, " +
                    "instructions TEXT);");

            // ====================== FormElements ================== //
            // - id: INTEGER PRIMARY KEY
            // - form_id: integer - forms.id
            // - display_order: integer - display order
            // - name: string - title
            // -instructions: text - element instructions
            // - type: text - type of element
            db.execSQL("CREATE TABLE FormElements ( " + "id INTEGER PRIMARY KEY, " +
                    "form_id INTEGER, " +
                    "display_order INTEGER, " +
                    "name TEXT, " +
                    "instructions TEXT, " +
                    "type TEXT);");
            // ====================== FormElement Translation ================== //
            // - elementID: Integer
            // - name: String
            db.execSQL("CREATE TABLE FormElementTranslation ( " + "elementID INTEGER, " +
                    "name TEXT);");

            // ====================== FormElementOptions ================== //
            // - id: integer PRIMARY KEY
            // - element_id: integer - the element id
            // - name: string - multiple choice/checkbox label
            db.execSQL("CREATE TABLE FormElementOptions ( " + "id INTEGER PRIMARY KEY, " +
                    "element_id INTEGER, " +
                    "name TEXT);");
            // ============= Coupons ============== //
            // - id: integer - the id from the server
            // - name
            // - require_login
            // - redemption_code
            // - redeemed
            db.execSQL("CREATE TABLE Coupons ( " + "id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "require_login INTEGER, " +
                    "redemption_code TEXT, " +
                    "redeemed INT);");
            // ============= Publications ============== //
            // - id: integer - the id from the server
            // - title_id
            // - live
            // - title
            // - pages
            // - filesize
            // - filesize_lores
            // - date
            // - lastupdate
            // - datesort
            db.execSQL("CREATE TABLE Publications ( " + "id INTEGER PRIMARY KEY, " +
                    "title_id INTEGER, " +
                    "live TEXT, " +
                    "title TEXT, " +
                    "pages INTEGER, " +
                    "filesize INTEGER, " +
                    "filesize_lores INTEGER, " +
                    "date TEXT, " +
                    "lastupdate TEXT, " +
                    "datesort TEXT);");
            // ====================== Pages ================== //
            // - id INTEGER PRIMARY KEY
            // - pub_id: publications.id
            // - display_order: INTEGER
            // - title
            // - category
            // - summary
            // - landscape_image: BLOB
            // - landscape_thumbnail: BLOB
            // - portrait_image: BLOB
            // - portrait_thumbnail: BLOB
            db.execSQL("CREATE TABLE Pages ( " + "id INTEGER PRIMARY KEY, " +
                    "pub_id INTEGER, " +
                    "display_order INTEGER, " +
                    "title TEXT, " +
                    "category TEXT, " +
                    "summary TEXT, " +
                    "landscape_image BLOB, " +
                    "landscape_thumbnail BLOB, " +
                    "portrait_image BLOB, " +
                    "portrait_thumbnail BLOB);");
            // ====================== Page Components ================== //
            // - id INTEGER PRIMARY KEY
            // - page_id: page.id
            // - type: TEXT
            // - orientation
            // - action_type
            // - action_var
            // - x
            // - y
            // - width
            // - height
            // - scroll_height
            // - graphic_type
            // - image
            // - tap_image
            // - pop_image
            // - pop_image_type
            // - pop_x
            // - pop_y
            // - pop_url
            db.execSQL("CREATE TABLE PageComponents ( " + "id INTEGER PRIMARY KEY, " +
                    "page_id INTEGER, " +
                    "type TEXT, " +
                    "orientation TEXT, " +
                    "action_type TEXT, " +
                    "action_var TEXT, " +
                    "x INTEGER, " +
                    "y INTEGER, " +
                    "width INTEGER, " +
                    "height INTEGER, " +
                    "scroll_height INTEGER, " +
                    "graphic_type TEXT, " +
                    "image BLOB, " +
                    "tap_image BLOB, " +
                    "pop_image BLOB, " +
                    "pop_image_type TEXT, " +
                    "pop_x INTEGER, " +
                    "pop_y INTEGER, " +
                    "pop_url TEXT);");
            // ====================== Maps ================== //
            // - id INTEGER PRIMARY KEY
            // - title: TEXT
            // - display_order: INTEGER
            // - thumbnail_type: TEXT
            // - thumbnail: BLOB
            db.execSQL("CREATE TABLE Maps ( " + "id INTEGER PRIMARY KEY, " +
                    "title TEXT, " +
                    "display_order INTEGER, " +
                    "thumbnail_type TEXT, " +
                    "thumbnail BLOB);");
            // ====================== Map Translation ================== //
            // - map_id: Integer
            // - language_id: Integer
            // - title: TEXT
            db.execSQL("CREATE TABLE MapTranslation ( " + "map_id INTEGER, " +
                    "language_id INTEGER, " +
                    "title TEXT);");
            // ====================== Map Pins ================== //
            // - id INTEGER PRIMARY KEY
            // - map_id: Maps.id
            // - x: INTEGER
            // - y: INTEGER
            // - color: TEXT
            // - title: TEXT
            // - text: TEXT
            db.execSQL("CREATE TABLE MapPins ( " + "id INTEGER PRIMARY KEY, " +
                    "map_id INTEGER, " +
                    "x INTEGER, " +
                    "y INTEGER, " +
                    "color TEXT, " +
                    "title TEXT, " +
                    "text TEXT);");
        }

        /**
         * Runs the given SQL text as written, with no bound arguments, and returns a two-slot
         * list. Slot 0 holds the result cursor only when it has at least one row, and otherwise
         * stays null. Slot 1 holds a one-column "mesage" cursor whose rows carry "Success" or the
         * exception text. The caller owns the cursor in slot 0 and has to close it.
         */
        public ArrayList<Cursor> getData(String Query) {
            // get writable database
            SQLiteDatabase sqlDB = this.getWritableDatabase();
            String[] columns = new String[]{"mesage"};
            // an array list of cursor to save two cursors one has results from the query
            // other cursor stores error message if any errors are triggered
            ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
            MatrixCursor Cursor2 = new MatrixCursor(columns);
            alc.add(null);
            alc.add(null);


            try {
                String maxQuery = Query;
                // execute the query results will be save in Cursor c
                Cursor c = sqlDB.rawQuery(maxQuery, null);

                // add value to cursor2
                Cursor2.addRow(new Object[]{"Success"});

                alc.set(1, Cursor2);
                // A query that returns zero rows counts as success with no data. The cursor is
                // closed, and slot 0 stays null.
                if (c != null && c.getCount() > 0) {

                    alc.set(0, c);
                    // The returned cursor is already positioned on its first row.
                    c.moveToFirst();

                    return alc;
                }
                if (c != null) c.close();
                return alc;
            } catch (SQLException sqlEx) {
                Log.d("printing exception", sqlEx.getMessage());
                // if any exceptions are triggered save the error message to cursor an return the arraylist
                Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
                alc.set(1, Cursor2);
                return alc;
            } catch (Exception ex) {

                Log.d("printing exception", ex.getMessage());

                // if any exceptions are triggered save the error message to cursor an return the arraylist
                Cursor2.addRow(new Object[]{"" + ex.getMessage()});
                alc.set(1, Cursor2);
                return alc;
            }
        }
    }
}
