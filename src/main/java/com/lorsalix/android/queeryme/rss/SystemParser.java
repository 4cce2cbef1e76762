/*
 * Downloads a system-configuration XML feed and copies it into the local SQLite database when run
 * is called on a worker thread. The constructor registers one XMLActionParser callback per element
 * path. The SAX Driver streams the feed through that parser, and each callback does one of two
 * things: it writes a single trimmed value into the one-row System table, or it gathers child
 * elements into a map that becomes a row when the parent element closes. Tab, sub-tab, application
 * and notification tables are rebuilt from scratch inside one transaction, and getSuccess reports
 * whether that transaction was committed. setDatabase and setUrl must be called before run.
 */
package com.lorsalix.android.queeryme.rss;

import android.content.ContentValues;
import android.database.Cursor;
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
 * The anonymous callbacks below share the mCurrent fields as scratch space: a map is created when
 * an element starts, filled by its children, and consumed when the element ends, so one parse
 * should use an instance at a time.
 */
public class SystemParser implements Runnable {
    /**
     * Routes SAX events to whichever registered callback matches the current element path; run
     * hands it to the Driver as the content handler.
     */
    private XMLActionParser mHandler = new XMLActionParser();
    private String mUrl;
    /**
     * Starts false; set true only after a run parses the whole feed, and reset to false by a run
     * that fails.
     */
    private boolean mSuccess = false;

    private Map<String, String> mCurrentAds;
    private Map<String, String> mCurrentCity;
    private Map<String, String> mCurrentCityID;
    private Map<String, String> mCurrentTicketingURL;

    /**
     * Id of the menu item just written, used to key its translations.
     */
    private String mLastTabBarId;
    /**
     * Parent menu id that becomes tabID of the sub-tab being written.
     */
    private String mLastTabBarSubTabId;
    private String mLastTabBarSubDisplayOrder;
    private Map<String, String> mCurrentMenu;
    private Map<String, String> mCurrentSubMenu;
    private Map<String, String> mCurrentMenuTranslation;
    private Map<String, String> mCurrentSubMenuTranslation;
    private Map<String, String> mCurrentApplication;
    private Map<String, String> mCurrentApplicationTranslation;

    private String mLastApplicationId;

    /**
     * Translations gathered for the current menu item; a new list is made at each menuitem start,
     * so entries never carry over to the next item.
     */
    private List<Map<String, String>> mMenuTranslationList;
    private List<Map<String, String>> mSubMenuTranslationList;
    private List<Map<String, String>> mApplicationTranslationList;

    /**
     * Required before run; its mDb handle is used directly for every query, write and transaction.
     */
    private Database mDatabase;
    /**
     * Optional; when null, no progress is reported.
     */
    public LoadingProgressCallback mOnProgress;

    public SystemParser() {
        mHandler.registerCallback(mCityIDCallback);
        mHandler.registerCallback(mCityNameCallback);
        mHandler.registerCallback(mAdsCallback);
        mHandler.registerCallback(mAdsStoriesCallback);
        mHandler.registerCallback(mAdFrequencyCallback);

        mHandler.registerCallback(mDFPPubCallback);
        mHandler.registerCallback(mDFPNetCallback);

        mHandler.registerCallback(mTicketingURLCallback);
        mHandler.registerCallback(mMenuCallback);
        mHandler.registerCallback(mAllMenuitemsCallback);
        mHandler.registerCallback(mMenuTranslationCallback);
        mHandler.registerCallback(mAllMenuTranslationitemsCallback);
        mHandler.registerCallback(mSubMenuCallback);
        mHandler.registerCallback(mAllSubMenuitemsCallback);
        mHandler.registerCallback(mSubMenuTranslationCallback);
        mHandler.registerCallback(mAllSubMenuTranslationitemsCallback);
        mHandler.registerCallback(mApplicationCallback);
        mHandler.registerCallback(mAllApplicationitemsCallback);
        mHandler.registerCallback(mApplicationTranslationCallback);
        mHandler.registerCallback(mAllApplicationTranslationitemsCallback);

        mHandler.registerCallback(mWeatherTypeCallback);
        mHandler.registerCallback(notificationCallback);
        mHandler.registerCallback(notificationItemCallback);

    }

    public void setDatabase(Database db) {
        mDatabase = db;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void run() {
        // The System callbacks update without a where clause, which changes existing rows but
        // never inserts. Without a row here, city, ads and the other settings would affect zero
        // rows. A null mDatabase fails here, before the try block.
        Cursor c = mDatabase.mDb.query("System", new String[]{"cityID"}, null, null, null, null, null);
        try {
            // Create the row
            if (!c.moveToFirst()) {
                // An insert with no values needs a nullColumnHack; the row gets NULL in that
                // column. This insert runs outside the transaction below, so it stays even if the
                // parse later fails.
                mDatabase.mDb.insert("System", "CityID", null);
            }
        } finally {
            c.close();
        }

        // The deletes, the System updates and every row replaced by the callbacks commit or roll
        // back together.
        mDatabase.mDb.beginTransaction();
        try {
            if (mOnProgress != null) {
                mOnProgress.setProgress(-1, 0, "Connecting...");
            }

            Driver driver = new Driver();

            URL feedUrl = new URL(mUrl);
            URLConnection connection = feedUrl.openConnection();
            // Limits each blocking read of the response to 60000 ms (60 s); a stalled read throws
            // and is handled by the catch below.
            connection.setReadTimeout(60000);

            // The tab, application and notification tables are cleared only after the URL has been
            // opened, but before the body is read, inside the transaction: a failure while parsing
            // rolls them back. The System row is never cleared, only overwritten field by field.
            mDatabase.mDb.execSQL("DELETE FROM TabBarTab");
            mDatabase.mDb.execSQL("DELETE FROM TabBarTabTranslation");
            mDatabase.mDb.execSQL("DELETE FROM TabBarSubTab");
            mDatabase.mDb.execSQL("DELETE FROM TabBarSubTabTranslation");
            mDatabase.mDb.execSQL("DELETE FROM Application");
            mDatabase.mDb.execSQL("DELETE FROM ApplicationTranslation");
            mDatabase.mDb.execSQL("DELETE FROM SystemNotifications");

            driver.setContentHandler(mHandler);

            // Parsing is synchronous: every callback runs on this thread before parse returns, so
            // all their writes land inside the open transaction.
            driver.parse(new InputSource(connection.getInputStream()));

            mSuccess = true;
            // Reached only when parse returns normally; endTransaction then commits.
            mDatabase.mDb.setTransactionSuccessful();
        } catch(Exception e) {
            // Handles any exception from building the URL, connecting, clearing or parsing. The
            // transaction ends without being marked successful, so endTransaction rolls back every
            // delete and write, and the previous table contents remain.
            Log.e("System", "Timeout " + e);
            Log.e(this.getClass().getName(), "", e);

            mSuccess = false;
        } finally {
            mDatabase.mDb.endTransaction();
        }
    }

    /**
     * Only meaningful after run returns: true when the feed was fully parsed and committed.
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    /* CITY_ID */
    private XMLActionCallback mCityIDCallback = new XMLActionCallback("rss/system/city_id") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mCurrentCityID = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            // Text is trimmed first, so an element " 42 " stores "42".
            ContentValues values = new ContentValues();
            values.put("cityID", text.trim());

            // A null where clause updates every System row; run guarantees at least one exists.
            mDatabase.mDb.update("System", values, null, null);
        }
    };
    
    /* CITY_NAME */
    private XMLActionCallback mCityNameCallback = new XMLActionCallback("rss/system/city_name") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mCurrentCity = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            ContentValues values = new ContentValues();

            values.put("cityName", text.trim());

            // The System row is never cleared, so a feed that omits city_name keeps the previous
            // value.
            mDatabase.mDb.update("System", values, null, null);
        }
    };

    /* TICKETING URL */
    private XMLActionCallback mTicketingURLCallback = new XMLActionCallback("rss/system/ticketing_url") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mCurrentTicketingURL = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            ContentValues values = new ContentValues();
            values.put("ticketingURL", text.trim());

            // Same single-row overwrite as cityID and cityName.
            mDatabase.mDb.update("System", values, null, null);
        }
    };

    /* WEATHER TYPE */
    private XMLActionCallback mWeatherTypeCallback = new XMLActionCallback("rss/system/weather_type") {
        // No per-element state is needed; the whole value arrives in onElementEnd.
        @Override
        public void onElementStart(String qName, Attributes attributes) {
        }

        @Override
        public void onElementEnd(String text) {
            ContentValues values = new ContentValues();
            values.put("weatherType", text.trim());

            // Written to the one System row like the other settings, and rolled back with them if
            // parsing fails.
            mDatabase.mDb.update("System", values, null, null);
        }
    };

    /* ADS */
    private XMLActionCallback mAdsCallback = new XMLActionCallback("rss/system/ads") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mCurrentAds = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            ContentValues values = new ContentValues();
            values.put("ads", text.trim());

            // Each ad setting is a separate System column, updated independently as its element
            // closes.
            mDatabase.mDb.update("System", values, null, null);
        }
    };

    /* ADS STORIES */
    private XMLActionCallback mAdsStoriesCallback = new XMLActionCallback("rss/system/ads_stories") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mCurrentAds = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            ContentValues values = new ContentValues();
            values.put("ads_stories", text.trim());

            mDatabase.mDb.update("System", values, null, null);
        }
    };

    /* ADS FREQ */
    private XMLActionCallback mAdFrequencyCallback = new XMLActionCallback("rss/system/ad_frequency") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mCurrentAds = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            ContentValues values = new ContentValues();
            values.put("ad_frequency", text.trim());

            // Stored as text, exactly as trimmed from the feed.
            mDatabase.mDb.update("System", values, null, null);
        }
    };

    /* DFP NET */
    private XMLActionCallback mDFPNetCallback = new XMLActionCallback("rss/system/dfpNetworkCode") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mCurrentAds = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            ContentValues values = new ContentValues();
            values.put("dfpNetworkCode", text.trim());

            mDatabase.mDb.update("System", values, null, null);
        }
    };

    /* DFP Pub */
    private XMLActionCallback mDFPPubCallback = new XMLActionCallback("rss/system/dfpPublisherCode") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mCurrentAds = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            ContentValues values = new ContentValues();
            values.put("dfpPublisherCode", text.trim());

            // Publisher and network codes go to separate columns; either may be absent from the
            // feed and keep its old value.
            mDatabase.mDb.update("System", values, null, null);
        }
    };

    /* MENU */
    private XMLActionCallback mMenuCallback = new XMLActionCallback("rss/system/menuitem") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            // A fresh field map and translation list are created for each menu item; the wildcard
            // callbacks fill them before this element's end fires.
            mCurrentMenu = new HashMap<String, String>();
            mMenuTranslationList = new LinkedList<Map<String, String>>();
        }
 
        @Override
        public void onElementEnd(String text) {
            // Taken from the menuitem_id child; null if the feed omitted it.
            mLastTabBarId = mCurrentMenu.get("menuitem_id");

            ContentValues values = new ContentValues();
            // A key absent from the map puts null, so that column is stored as NULL.
            values.put("_id", mCurrentMenu.get("menuitem_id"));
            values.put("icon", mCurrentMenu.get("menuitem_icon"));
            values.put("icon_file", mCurrentMenu.get("menuitem_icon_file"));
            values.put("hub_id", mCurrentMenu.get("menuitem_hubID"));
            values.put("name", mCurrentMenu.get("menuitem_name"));
            values.put("summary", mCurrentMenu.get("menuitem_description"));
            values.put("displayOrder", mCurrentMenu.get("menuitem_display_order"));
            values.put("type", mCurrentMenu.get("menuitem_type"));
            values.put("var1", mCurrentMenu.get("menuitem_var1"));

            values.put("var2", mCurrentMenu.get("menuitem_var2"));
            values.put("var3", mCurrentMenu.get("menuitem_var3"));
            values.put("var4", mCurrentMenu.get("menuitem_var4"));
            values.put("var5", mCurrentMenu.get("menuitem_var5"));

            values.put("synopsis_display", mCurrentMenu.get("menuitem_dekField"));
            values.put("synopsis_custom_field", mCurrentMenu.get("menuitem_dekCustomFieldID"));

            // replace acts as INSERT OR REPLACE: a later menuitem with the same _id overwrites the
            // earlier row instead of failing.
            mDatabase.mDb.replace("TabBarTab", null, values);

            // Long.valueOf turns "12" into 12L but throws NumberFormatException when menuitem_id
            // is missing or not numeric.
            mDatabase.setTabBarTranslations(Long.valueOf(mLastTabBarId), mMenuTranslationList);
        }
    };
    
    /**
     * Collects each child of menuitem into mCurrentMenu, keyed by element name; for example,
     * <menuitem_name> Home </menuitem_name> stores menuitem_name=Home.
     */
    private XMLActionCallback mAllMenuitemsCallback = new XMLActionCallback("rss/system/menuitem/*") {
        private String mName;
        
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            // onElementEnd receives only the text, so the element name is kept here to serve as
            // the key.
            mName = qName;
        }
        
        @Override
        public void onElementEnd(String text) {
            // A repeated child element overwrites the earlier value.
            mCurrentMenu.put(mName, text.trim());
        }
    };

    /* MENU TRANSLATION */
    private XMLActionCallback mMenuTranslationCallback = new XMLActionCallback("rss/system/menuitem/menuitem_translation") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            // Opens one translation; its children fill this map until the element ends.
            mCurrentMenuTranslation = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            // Adds translations in document order; nulling the map afterwards makes the child
            // callback ignore text until the next translation starts.
            mMenuTranslationList.add(mCurrentMenuTranslation);
            mCurrentMenuTranslation = null;
        }
    };

    private XMLActionCallback mAllMenuTranslationitemsCallback = new XMLActionCallback("rss/system/menuitem/menuitem_translation/*") {
        private String mName;

        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mName = qName;
        }

        @Override
        public void onElementEnd(String text) {
            // Drops child values that arrive while no translation is open.
            if (mCurrentMenuTranslation != null) {
                mCurrentMenuTranslation.put(mName, text.trim());
            }
        }
    };

    /* SUBMENU */
    private XMLActionCallback mSubMenuCallback = new XMLActionCallback("rss/system/menuitem/submenuitem") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            // Reset for each sub-menu item; the enclosing menu's map is left intact, so its id can
            // still be read at the end.
            mCurrentSubMenu = new HashMap<String, String>();
            mSubMenuTranslationList = new LinkedList<Map<String, String>>();
        }

        @Override
        public void onElementEnd(String text) {
            // tabID comes from the enclosing menu item, so menuitem_id must appear before
            // submenuitem in the feed; otherwise the sub-tab gets a NULL tabID.
            mLastTabBarSubTabId = mCurrentMenu.get("menuitem_id");
            ContentValues values = new ContentValues();
            values.put("name", mCurrentSubMenu.get("submenuitem_name"));
            values.put("var1", mCurrentSubMenu.get("submenuitem_var1"));
            values.put("subTabID", mCurrentSubMenu.get("submenuitem_id"));
            values.put("tabID", mLastTabBarSubTabId);
            values.put("displayOrder", mCurrentSubMenu.get("submenuitem_display_order"));

            mDatabase.mDb.replace("TabBarSubTab", null, values);

            // Sub-tab translations are keyed by the parent tab id and this item's display order,
            // not by subTabID.
            mDatabase.setTabBarSubTranslations(mLastTabBarSubTabId, mCurrentSubMenu.get("submenuitem_display_order"), mSubMenuTranslationList);
            
        }
    };
    
    private XMLActionCallback mAllSubMenuitemsCallback = new XMLActionCallback("rss/system/menuitem/submenuitem/*") {
        private String mName;
        
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mName = qName;
        }
        
        @Override
        public void onElementEnd(String text) {
            // Fills the current sub-menu map; a repeated child overwrites the earlier value.
            mCurrentSubMenu.put(mName, text.trim());
        }
    };

    /* SUBMENU TRANSLATION */
    private XMLActionCallback mSubMenuTranslationCallback = new XMLActionCallback("rss/system/menuitem/submenuitem/submenuitem_translation") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mCurrentSubMenuTranslation = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            // Same append-then-null pattern as menu translations, scoped to the current sub-menu's
            // list.
            mSubMenuTranslationList.add(mCurrentSubMenuTranslation);
            mCurrentSubMenuTranslation = null;
        }
    };

    private XMLActionCallback mAllSubMenuTranslationitemsCallback = new XMLActionCallback("rss/system/menuitem/submenuitem/submenuitem_translation/*") {
        private String mName;

        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mName = qName;
        }

        @Override
        public void onElementEnd(String text) {
            // Ignores children that arrive while no sub-menu translation is open.
            if (mCurrentSubMenuTranslation != null) {
                mCurrentSubMenuTranslation.put(mName, text.trim());
            }
        }
    };

    /* Application */
    private XMLActionCallback mApplicationCallback = new XMLActionCallback("rss/system/application") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            // The field map and translation list are rebuilt for each application element.
            mCurrentApplication = new HashMap<String, String>();
            mApplicationTranslationList = new LinkedList<Map<String, String>>();
        }

        @Override
        public void onElementEnd(String text) {
            ContentValues values = new ContentValues();

            // Of the collected children, only about_publisher reaches a column here.
            values.put("aboutPublisher", mCurrentApplication.get("about_publisher"));

            mDatabase.mDb.replace("Application", null, values);

            // setApplicationTranslation receives only the list, with no application id.
            mDatabase.setApplicationTranslation(mApplicationTranslationList);
        }
    };
    
    private XMLActionCallback mAllApplicationitemsCallback = new XMLActionCallback("rss/system/application/*") {
        private String mName;
        
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mName = qName;
        }
        
        @Override
        public void onElementEnd(String text) {
            // Guards against children that arrive before any application element has started.
            if (mCurrentApplication != null) {
                mCurrentApplication.put(mName, text.trim());
            }
        }
    };

    /* Application TRANSLATION */
    private XMLActionCallback mApplicationTranslationCallback = new XMLActionCallback("rss/system/application/application_translation") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mCurrentApplicationTranslation = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            // Appends the finished translation, then nulls the map so stray text is dropped.
            mApplicationTranslationList.add(mCurrentApplicationTranslation);
            mCurrentApplicationTranslation = null;
        }
    };

    private XMLActionCallback mAllApplicationTranslationitemsCallback = new XMLActionCallback("rss/system/application/application_translation/*") {
        private String mName;

        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mName = qName;
        }

        @Override
        public void onElementEnd(String text) {
            if (mCurrentApplicationTranslation != null) {
                // Records fields only while an application translation is open.
                mCurrentApplicationTranslation.put(mName, text.trim());
            }
        }
    };
    
    // NOTIFICATION
    private XMLActionCallback notificationCallback = new XMLActionCallback("rss/system/notification") {
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            // Each notification element starts an empty map that its child elements fill.
            mCurrentNotification = new HashMap<String, String>();
        }

        @Override
        public void onElementEnd(String text) {
            ContentValues values = new ContentValues();
            // The feed's notification_* names are mapped to shorter column names; a missing child
            // is stored as NULL.
            values.put("id", mCurrentNotification.get("notification_id"));
            values.put("device_type", mCurrentNotification.get("notification_deviceType"));
            values.put("title", mCurrentNotification.get("notification_title"));
            values.put("text", mCurrentNotification.get("notification_text"));

            values.put("button1", mCurrentNotification.get("notification_button1"));
            values.put("button1_link", mCurrentNotification.get("notification_button1_link"));
            values.put("button2", mCurrentNotification.get("notification_button2"));
            values.put("button2_link", mCurrentNotification.get("notification_button2_link"));
            values.put("button3", mCurrentNotification.get("notification_button3"));
            values.put("button3_link", mCurrentNotification.get("notification_button3_link"));
            values.put("button_cancel", mCurrentNotification.get("notification_button_cancel"));

            // SystemNotifications was emptied in run, so after a successful parse it holds only
            // notifications from this feed.
            mDatabase.mDb.replace("SystemNotifications", null, values);

        }
    };

    /**
     * Declared after its first use; placement doesn't matter, because the callbacks read it only
     * when events arrive.
     */
    private Map<String, String> mCurrentNotification;
    
    private XMLActionCallback notificationItemCallback = new XMLActionCallback("rss/system/notification/*") {
        private String mName;
        
        @Override
        public void onElementStart(String qName, Attributes attributes) {
            mName = qName;
        }
        
        @Override
        public void onElementEnd(String text) {
            // No null check here: by XML nesting, a notification child arrives only after
            // notificationCallback's start has created the map.
            mCurrentNotification.put(mName, text.trim());
        }
    };
}
