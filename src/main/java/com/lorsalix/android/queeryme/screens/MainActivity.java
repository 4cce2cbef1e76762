/*
 * Hosts the app's main screen: a navigation drawer built from the stored smart-menu configuration
 * swaps fragments into R.id.content_frame according to each menu item's type string. It also keeps
 * some shared state in static fields (the current user, the city code and the running activity
 * instance) that other classes read. Other members manage event geofences through a Google API
 * client, schedule an hourly alarm, load an interstitial ad and run background downloads of
 * business and giveaway data. Publication downloads are started as a service, and a local
 * broadcast receiver follows their progress until the last page is stored, then offers to open the
 * publication.
 */
package com.lorsalix.android.queeryme.screens;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.BusinessCategory;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.data.SmartMenuItem;
import com.lorsalix.android.queeryme.data.SmartMenuSubItem;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.drawer.DrawerAdapter;
import com.lorsalix.android.queeryme.drawer.DrawerItem;
import com.lorsalix.android.queeryme.fragments.AppsListFragment;
import com.lorsalix.android.queeryme.fragments.BizMapFragment;
import com.lorsalix.android.queeryme.fragments.CouponFragment;
import com.lorsalix.android.queeryme.fragments.EventCalendarFragment;
import com.lorsalix.android.queeryme.fragments.EventListFragment;
import com.lorsalix.android.queeryme.fragments.FormFragment;
import com.lorsalix.android.queeryme.fragments.GiveawayListFragment;
import com.lorsalix.android.queeryme.fragments.HomeFragment;
import com.lorsalix.android.queeryme.fragments.ListFragment;
import com.lorsalix.android.queeryme.fragments.MapListFragment;
import com.lorsalix.android.queeryme.fragments.MetaFragment;
import com.lorsalix.android.queeryme.fragments.PublicationFragment;
import com.lorsalix.android.queeryme.fragments.PublicationListFragment;
import com.lorsalix.android.queeryme.fragments.ScreensLoader;
import com.lorsalix.android.queeryme.fragments.WeatherFragment;
import com.lorsalix.android.queeryme.rss.BizParser;
import com.lorsalix.android.queeryme.rss.GiveawayParser;
import com.lorsalix.android.queeryme.rss.MyGiveawayParser;
import com.lorsalix.android.queeryme.services.GeofenceIntentService;
import com.lorsalix.android.queeryme.services.LoadPublicationService;
import com.lorsalix.android.queeryme.services.PrideAlarmReceiver;
import com.lorsalix.android.queeryme.settings.SettingsFragment;
import com.lorsalix.android.queeryme.ui.ResizableImageView;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * The activity registers itself as the listener for its own dialogs, for GoogleApiClient
 * connection events and for the Status result of geofence registration, so those callbacks all
 * arrive on this instance.
 */
public class MainActivity extends FragmentActivity implements Utils.OKCancelDialogListener, Utils.OKDialogListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

    private static final String TAG = "MainActivity";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Backs mDrawerList and renders mainMenu; updateNavigationDrawer calls notifyDataSetChanged on
     * it after rebuilding the list.
     */
    DrawerAdapter adapter;
    /**
     * Flat list of drawer rows in display order, with each sub-item placed directly after its
     * parent entry. selectItem and launchByID index into it, so any change to the ordering changes
     * which row a position selects.
     */
    private List<DrawerItem> mainMenu;
    private ImageView menuTitle;
    /**
     * Set from the drawer slide offset rather than from the open/close callbacks, and read by
     * onPrepareOptionsMenu to hide the user action while the drawer is showing.
     */
    private boolean isDrawerOpen = false;
    /**
     * Static so that code outside this activity can reach the repeating alarm's PendingIntent and
     * AlarmManager; setAlarm assigns both of them on every call.
     */
    public static PendingIntent alarmIntent;
    public static AlarmManager alarmMgr;

    private FirebaseAnalytics mFirebaseAnalytics;

    public boolean isPreferMap() {
        return preferMap;
    }

    /**
     * Read by selectItem for the "Directory" type: true opens the business map, false opens the
     * business list. It starts as true.
     */
    public void setPreferMap(boolean preferMap) {
        this.preferMap = preferMap;
    }

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Title shown while the drawer is open; onCreate copies the activity title into it and nothing
     * else in this class changes it.
     */
    private CharSequence mDrawerTitle;
    /**
     * Title shown while the drawer is closed; setTitle replaces it with the escaped fragment
     * title.
     */
    private CharSequence mTitle;
    private DownloadStateReceiver receiver;

    protected Database mDb;
    private Context mContext;

    protected GoogleApiClient mGoogleApiClient;

    /**
     * Static and null until updateUserID runs in onCreate, so getUserID and getPrideUser will fail
     * or return null if they are called before this activity has been created.
     */
    public static PrideUser theUser;
    /**
     * Static city id derived from the "current_city" preference by updateCityCode. It is used to
     * filter directory categories, to decide whether the weather entry appears (only when it is
     * nonzero) and to build the names of the business and giveaway feeds.
     */
    private static int cityCode = 0;
    /**
     * Set to the newest instance in onCreate; the dialog helpers and the service intent use it as
     * their context.
     */
    public static MainActivity TheMainActivity = null;
    /**
     * Filled from the System table in onCreate and left empty when that table has no rows, in
     * which case the ticket action is hidden.
     */
    private String ticketURL = "";

    private InterstitialAd interstitial;
    protected Activity main = this;
    private boolean preferMap = true;

    /**
     * Every fence this activity has built and not yet removed. Each request id has the form
     * "pl_event_<event id>".
     */
    protected ArrayList<Geofence> fenceList;
    /**
     * Fences created by the most recent erectGeoFences pass, waiting to be registered by
     * turnOnFences. It stays null until erectGeoFences runs for the first time.
     */
    protected ArrayList<Geofence> newFences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps matters: the user and city code are loaded before the drawer is
        // built, because updateNavigationDrawer reads cityCode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TheMainActivity = this;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mTitle = mDrawerTitle = getTitle();

        mDb = Database.getSingleton(getApplicationContext());
        mContext = getApplicationContext();

        // Reads the ticketing URL from the first row of the System table; the cursor is closed in
        // the finally block even when reading throws.
        Cursor b = mDb.mDb.query("System", new String[] {
                "ticketingURL" }, null, null, null, null, null);

        try {
            if (b.moveToFirst()) {
                ticketURL = Utils.cleanupTextField(b.getString(0));
            }

        } finally {
            b.close();
        }

        // Must run before anything reads theUser, the static field read by getUserID and the
        // account tasks.
        updateUserID();
        // Must run before updateNavigationDrawer, which uses cityCode to filter directory
        // categories and the weather entry.
        updateCityCode();

        mainMenu = new ArrayList<DrawerItem>();

		/* set up navigation drawer */
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The header image takes list position 0, which is why the click listener subtracts 1 and
        // selectItem adds 1 when it converts between list positions and mainMenu indexes.
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        menuTitle = new ResizableImageView(this);
        // The header is added before setAdapter because older platform versions reject
        // addHeaderView once an adapter has been set.
        mDrawerList.addHeaderView(menuTitle);
        menuTitle.setImageDrawable(getResources().getDrawable(R.drawable.drawer_header));
        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener

        adapter = new DrawerAdapter(this, R.layout.drawer_list_item, mainMenu);

        mDrawerList.setAdapter(adapter);

        // Fills mainMenu from DataVault and refreshes the adapter that was just attached.
        updateNavigationDrawer();

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // enable ActionBar app icon to behave as action to toggle nav drawer
        ActionBar ab = getActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            // Sets the closed-drawer title and invalidates the options menu so that
            // onPrepareOptionsMenu runs again and shows the user action.
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            // Switches the state at 55 percent open and back again only below 45 percent, so small
            // movements around the middle do not flip the title. For example, a drag to 0.6 counts
            // as open, and a return to 0.5 keeps it open until the offset falls under 0.45.
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (slideOffset > 0.55 && !isDrawerOpen) {
                    onDrawerOpened(drawerView);
                    isDrawerOpen = true;
                } else if (slideOffset < 0.45 && isDrawerOpen) {
                    onDrawerClosed(drawerView);
                    isDrawerOpen = false;
                }
            }

            // Shows the drawer title and refreshes the options menu, which hides the user action.
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

		/* done setting up navigation drawer */

        // Publication download broadcast listener
        IntentFilter mStatusIntentFilter = new IntentFilter("com.lorsalix.android.BROADCAST");
        // Unregistered in onDestroy, so a recreated activity holds the only receiver.
        receiver = new MainActivity.DownloadStateReceiver();
        // Listens for publication download updates; DownloadStateReceiver turns them into dialogs
        // and forwards them to the current fragment.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, mStatusIntentFilter);

        // Only on a fresh start: after a recreation the fragment manager restores the previous
        // content, so adding another HomeFragment would stack a duplicate.
        if (savedInstanceState == null) {
            // add first menu item
            FragmentManager fm = getSupportFragmentManager();
            HomeFragment fragment = new HomeFragment();
            fm.beginTransaction().add(R.id.content_frame, fragment).commit();
            // Replaces the placeholder HomeFragment with the screen of the first drawer entry, or
            // of its first child if it has children.
            selectItem(0);

        }

        // Called on every creation; because the PendingIntent uses the same request code and
        // target, each call reschedules the same alarm.
        setAlarm();

        // create an arraylist for the fences
        fenceList = new ArrayList<Geofence>();
        // The client is built here but connected in onStart.
        buildGoogleApiClient();

        // Render the ad interstitial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(DataVault.getAdCode());
        // The ad is shown as soon as it loads. When loading fails the field is cleared, and later
        // code that touches interstitial must allow for null.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Ad request error handling
                interstitial = null;
            }
        });

        // Runs after the listener is attached, so the load result always reaches onAdLoaded or
        // onAdFailedToLoad.
        requestNewInterstitial();

        // Subscribe to the push-notifications system
        FirebaseMessaging.getInstance().subscribeToTopic("news");
    }

    /**
     * Both item variants log the same "screenview" event, with the item id as the screen name.
     */
    public void sendViewItemAnalytics(String itemID, String contentType) {
        sendScreenViewAnalytics(itemID);
    }

    public void sendViewItemListAnalytics(String itemID) {
        sendScreenViewAnalytics(itemID);
    }

    /**
     * Logs a custom "screenview" event whose only parameter is "screen_name".
     */
    public void sendScreenViewAnalytics(String screen) {
        Bundle params = new Bundle();
        params.putString("screen_name", screen);
        mFirebaseAnalytics.logEvent("screenview", params);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connects on every start unless the client is already connected and busy connecting at
        // the same time; onStop disconnects it again.
        if (!mGoogleApiClient.isConnecting() || !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so when the activity is
        // restarted only the new instance receives download broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnects whenever a connection exists or is in progress, pairing with the connect in
        // onStart.
        if (mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial.loadAd(adRequest);
    }

    /**
     * The client requests sign-in with an ID token for the web client id and the email address,
     * and it adds the location services API used by the geofence methods. enableAutoManage ties
     * its lifecycle to this activity.
     */
    protected synchronized void buildGoogleApiClient() {

        String cid = getString(R.string.default_web_client_id);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(cid).requestEmail().build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addConnectionCallbacks(this).addApi(LocationServices.API).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    public GoogleApiClient getGoogleAPIClient() {
        return mGoogleApiClient;
    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects immediately after a suspension, whatever the cause code.
        mGoogleApiClient.connect();
    }

    /**
     * Searches fenceList linearly for the fence whose request id ends in the given event id, and
     * returns null when none matches. For example, "pl_event_42" matches event_id 42. A request id
     * with this prefix but a non-numeric suffix makes Integer.valueOf throw.
     */
    public Geofence findEventFence(int event_id) {

        Iterator<Geofence> it = fenceList.iterator();

        while (it.hasNext()) {

            Geofence geofence = it.next();

            String s = geofence.getRequestId();

            if (s.startsWith("pl_event_")) {

                int id = Integer.valueOf(s.substring("pl_event_".length()));

                if (id == event_id) {
                    return geofence;
                }

            }

        }

        return null;
    }

    /**
     * Brings the registered fences into line with the current events in two passes: first it
     * removes fences whose event no longer exists or is not happening now, then it builds fences
     * for happening events that have none. The new ones go into newFences for turnOnFences, so
     * call this method first. Nothing happens if the client has not been built.
     */
    public void erectGeoFences() {

        if (mGoogleApiClient != null) {

            if (!mGoogleApiClient.isConnected()) {
                // A blocking connect waits until the connection attempt finishes, so the removal
                // calls below run on a connected client.
                mGoogleApiClient.blockingConnect();
            }

            // Iterate over a copy, since turnOffFence() removes from fenceList
            Iterator<Geofence> it = new ArrayList<Geofence>(fenceList).iterator();

            Geofence gf;

            while (it.hasNext()) {

                gf = it.next();

                String s = gf.getRequestId();

                if (s.startsWith("pl_event_")) {
                    int id = Integer.valueOf(s.substring("pl_event_".length()));

                    // An event that DataVault no longer knows and an event that is not happening
                    // now are treated the same way: the fence is removed.
                    Event e = DataVault.getEvent(id);

                    if (e == null) {
                        turnOffFence(gf);
                    } else {
                        if (!e.isHappeningNow()) {
                            turnOffFence(gf);
                        }
                    }
                }
            }

            // Create fences for the currently-active events

            newFences = new ArrayList<Geofence>();

            List<Event> l = DataVault.getEventsWithGeoFences();

            Iterator<Event> eventIt = l.iterator();

            while (eventIt.hasNext()) {
                Event e = eventIt.next();

                if (e.isHappeningNow()) {

                    // Skips events that already have a fence, so repeated passes do not register
                    // the same event twice.
                    if (findEventFence(e.getId()) == null) {

                        // Used as the expiration duration below, so the location service drops the
                        // fence by itself after this many milliseconds.
                        long fenceTime = e.getFenceTimeMillis();

                        Business b = DataVault.getBusiness(e.getBusinessID());

                        // Events whose business cannot be found get no fence, because the circle
                        // is centred on the business coordinates and its radius is the event's
                        // geofence meters.
                        if (b != null) {
                            // The request id encodes the event id so that findEventFence and the
                            // cleanup pass can map the fence back to its event.
                            gf = new Geofence.Builder().setRequestId("pl_event_" + e.getId())
                                    .setCircularRegion(b.getLatitude(), b.getLongitude(), e.getGeoFenceMeters())
                                    .setExpirationDuration(fenceTime)
                                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();

                            fenceList.add(gf);
                            newFences.add(gf);
                        }

                    }
                }
            }

        }
    }

    /**
     * Starts as null; getGeofencePendingIntent returns it when it has been set.
     */
    private PendingIntent mGeofencePendingIntent = null;

    /**
     * Get a PendingIntent to send with the request to add Geofences. Location Services issues the Intent
     * inside this PendingIntent whenever a geofence transition occurs for the current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceIntentService.class);
        // FLAG_UPDATE_CURRENT with request code 0 yields the same PendingIntent for
        // GeofenceIntentService on each call, with its extras updated.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds and returns a GeofencingRequest for the newly created fences.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Applies the dwell initial trigger to the whole request, which holds only the fences in
        // newFences.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(newFences);
        return builder.build();
    }

    /**
     * Registers the fences from the last erectGeoFences pass and does nothing when that pass
     * produced none. newFences must not be null, so erectGeoFences has to run first. The
     * registration result is delivered to onResult.
     */
    public void turnOnFences() {

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.blockingConnect();
        }

        if (newFences.size() > 0) {

            try {
                LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, getGeofencingRequest(), getGeofencePendingIntent())
                        .setResultCallback(this); // Result processed in onResult().

                // Logs the count when the request is submitted; success or failure arrives later
                // in onResult.
                Log.e(TAG, newFences.size() + " geofences turned on!");
            } catch (SecurityException e) {

            } catch (Exception e) {
                Log.e(TAG, "Exception trying to add geofences: " + e.getMessage());
            }
        }
    }

    /**
     * Removes one fence from the location service by its request id, then drops it from fenceList;
     * erectGeoFences iterates a copy of the list for that reason. The removal result is not
     * observed.
     */
    public void turnOffFence(Geofence gf) {

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.blockingConnect();
        }
        List<String> l = new ArrayList<String>();
        l.add(gf.getRequestId());

        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, l);

        fenceList.remove(gf);
    }

    @Override
    public void onResult(Status status) {
        // Only logs the outcome of addGeofences; a failed registration is not retried and
        // fenceList still holds the fences.
        if (status.isSuccess()) {
            // Successfully registered
            Log.e(TAG, "Successful status:" + status.getStatusMessage());
        } else {
            // Registering failed. Call getStatusCode() to get the integer code.
            Log.e(TAG, "Unsuccessful status:" + status.getStatusMessage() + ":" + status.getStatusCode());
        }
    }

    // Schedule the repeating PrideAlarmReceiver broadcast
    public void setAlarm() {
        // RTC_WAKEUP with a first trigger time of now makes the alarm fire right away, even if the
        // device is asleep. After that it repeats about every Common.ONE_HOUR, with inexact timing
        // that lets the system batch it.
        alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, PrideAlarmReceiver.class);
        // The request code 0 and the flags 0 give the same PendingIntent on each call, so the
        // repeating schedule is replaced rather than duplicated.
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Fire now, then roughly every hour
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), Common.ONE_HOUR, alarmIntent);
    }

    /**
     * Holds the publication id while the replace dialog is open; okPressed reads it. It is -1
     * until a replacement is asked for.
     */
    private int publicationToLoad = -1;

    /**
     * When a publication is already stored (the loaded id is not -1), the new id is saved and the
     * user is asked whether to replace it; the load starts only from okPressed. Otherwise an
     * informational dialog is shown and the download starts at once.
     */
    public void launchLoadPublication(Publication pub) {
        if (DataVault.getLoadedPublicationID() != -1) {
            publicationToLoad = pub.getId();

            Utils.showOKCancelDialog(MainActivity.TheMainActivity, DataVault.translateString("Loading publication..."), pub.getTitle() + " : "
                    + DataVault
                    .translateString("Do you wish to download this publication and replace the one already stored in memory?"),
                    this);
        } else {

            Utils.showOKDialog(MainActivity.TheMainActivity, DataVault.translateString("Loading publication..."), pub.getTitle() + " : "
                    + DataVault
                    .translateString("This publication is now downloading. Feel free to use the rest of the app while it loads; we'll alert you when the publication is ready to read."),
                    this);

            initiatePublicationLoad(pub.getId());
        }
    }

    @Override
    public void cancelPressed() {
    }

    @Override
    public void okDismissed() {
    }

    /**
     * Confirms the replace dialog from launchLoadPublication and starts the download of the saved
     * id.
     */
    @Override
    public void okPressed() {
        initiatePublicationLoad(publicationToLoad);
    }

    /**
     * The intent of the running download service, or null when none was started or it has been
     * stopped; stopPublicationLoadService tests it.
     */
    private Intent loadService = null;

    /**
     * Sends a global "stop" broadcast, not a local one, and only when this activity started a
     * load, then forgets that load.
     */
    public void stopPublicationLoadService() {
        if (loadService != null) {
            Intent sIntent = new Intent();
            sIntent.setAction("stop");
            sendBroadcast(sIntent);
            loadService = null;
        }
    }

    /**
     * Stops any earlier download first, so only one load service is asked to run. It also resets
     * pubLoadNotified, so the receiver will announce completion once for the new publication.
     */
    public void initiatePublicationLoad(int id) {
        stopPublicationLoadService();

        loadService = new Intent(TheMainActivity, LoadPublicationService.class);
        loadService.putExtra("pub_id", id);

        pubLoadNotified = false;

        startService(loadService);
    }

    /**
     * Opens the reader for a stored publication, passing only its id, and pushes it onto the back
     * stack so that Back returns to the previous screen.
     */
    public void launchPublication(Publication pub) {
        FragmentManager fm = getSupportFragmentManager();
        PublicationFragment fragment = new PublicationFragment();

        Bundle args = new Bundle();

        args.putInt("publication", pub.getId());

        fragment.setArguments(args);
        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("view_pub")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

	/* actionbar stuff */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The ticket action is hidden when no ticketing URL is stored.
        inflater.inflate(R.menu.main, menu);

        if (ticketURL.equals("")) {
            MenuItem item = menu.findItem(R.id.action_ticket);
            item.setVisible(false);
        }

		/* set icon tint */

        int color = MainActivity.this.getResources().getColor(R.color.action_bar_icons);

        // Tint icons
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

        // Icons are tinted with SRC_ATOP so that their shapes keep the alpha channel while taking
        // the action-bar color.
        MenuItem it = menu.findItem(R.id.action_ticket);
        Drawable d = it.getIcon();
        d.setColorFilter(color, mode);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The ticket action stays visible only when the stored account login equals one specific
        // value; for every other login it is hidden.
        if (!prefs.getString("EdgeAccountLogin", "").equals("tester@mail.example")) {
            it.setVisible(false);
        }

        if (ticketURL.equals("")) {
            MenuItem item = menu.findItem(R.id.action_ticket);
            item.setVisible(false);
        }

        it = menu.findItem(R.id.action_user);
        d = it.getIcon();
        d.setColorFilter(color, mode);

		/* end set icon tint */

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The "All Cities" setting and a city name that DataVault cannot resolve both fall back to a
     * new City, and the code takes that City's id.
     */
    private void updateCityCode() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String currentCity = prefs.getString("current_city", "All Cities");

        City c;

        if (currentCity.equals("All Cities")) {
            c = new City();
        } else {
            c = DataVault.getCity(currentCity);
            if (c == null) {
                c = new City();
            }
        }

        cityCode = c.getId();

    }

    /**
     * Replaces theUser with a new PrideUser loaded from the default shared preferences;
     * accountChanged calls this before reloading the user's giveaways.
     */
    public void updateUserID() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        theUser = new PrideUser();

        theUser.loadUserFromSettings(prefs);

    }

    /**
     * Reads the id of the static user, so updateUserID must have run in some MainActivity first.
     */
    public static long getUserID() {

        return theUser.ID;
    }

    public static PrideUser getPrideUser() {
        return theUser;
    }

    public static int getCityCode() {
        return cityCode;
    }

    /**
     * Rebuilds the drawer rows from the smart-menu items. The supported types get a row, followed
     * directly by their child rows: business categories for a Directory whose var1 is "1",
     * giveaway categories that have at least one giveaway, or stored sub-items for the other
     * types. Weather appears only for a nonzero city code, and unknown types are logged and
     * skipped.
     */
    private void updateNavigationDrawer() {

        // The list is cleared in place because the adapter holds this same list object.
        mainMenu.clear();

        List<SmartMenuItem> menuList = DataVault.getSmartMenuItems();

        DrawerItem menuItem;

        for (SmartMenuItem mi : menuList) {

            String type = mi.getType();

            if (type.equals("Directory") || type.equals("Home") || type.equals("News") || type.equals("Screens") || type.equals("Blogs")
                    || type.equals("Photos") || type.equals("Events") || type.equals("Giveaways") || type.equals("Sponsors")
                    || type.equals("Hotels") || type.equals("Other Apps") || type.equals("Forms") || type.equals("Conference Presenters")
                    || type.equals("Conference Schedule") || type.equals("Conference Tracks") || type.equals("Movies")
                    || type.equals("Movie Screenings") || type.equals("Coupons") || type.equals("YouShoot") || type.equals("Maps")
                    || type.equals("Digital Publications")) {
                menuItem = new DrawerItem(mi.getName(), mi.getIcon(), mi.getIconFile(), mi.getId(), mi.getDisplayOrder());

                mainMenu.add(menuItem);

                if (type.equals("Directory")) {

                    // Compares var1 to "1" ignoring case; any other value leaves the Directory
                    // entry without category rows, and selectItem then opens the directory for
                    // category 0.
                    if (mi.getVar1().equalsIgnoreCase("1")) {

                        // The categories depend on cityCode, which is why cityChanged reloads the
                        // data and then rebuilds this menu.
                        List<BusinessCategory> catList = DataVault.getBusinessCategories(cityCode);

                        Iterator<BusinessCategory> cit = catList.iterator();

                        while (cit.hasNext()) {

                            BusinessCategory bc = cit.next();

                            DrawerItem submenuItem = new DrawerItem(bc.getName(), null, null, bc.getId(), bc.getDisplayOrder());

                            submenuItem.setParent(menuItem);

                            mainMenu.add(submenuItem);
                        }
                    }

                } else if (type.equals("Giveaways")) {

                    List<SmartMenuSubItem> l = DataVault.getSmartMenuSubItems(mi.getId());

                    Iterator<SmartMenuSubItem> mit = l.iterator();

                    while (mit.hasNext()) {

                        SmartMenuSubItem smi = mit.next();

                        // Hides giveaway categories that are currently empty, so the rows shown
                        // depend on the data loaded by the download tasks.
                        if (DataVault.getNumGiveaways(smi.getId()) > 0) {

                            DrawerItem submenuItem = new DrawerItem(smi.getName(), null, null, smi.getId(), smi.getDisplayOrder());

                            submenuItem.setParent(menuItem);

                            mainMenu.add(submenuItem);
                        }

                    }

                } else {

                    List<SmartMenuSubItem> l = DataVault.getSmartMenuSubItems(mi.getId());

                    Iterator<SmartMenuSubItem> mit = l.iterator();

                    while (mit.hasNext()) {

                        SmartMenuSubItem smi = mit.next();

                        DrawerItem submenuItem = new DrawerItem(smi.getName(), null, null, smi.getId(), smi.getDisplayOrder());

                        submenuItem.setParent(menuItem);

                        mainMenu.add(submenuItem);
                    }
                }
            } else if (type.equals("Weather")) {

                // Weather needs a specific city, so a zero city code leaves this entry out.
                if (cityCode != 0) {
                    menuItem = new DrawerItem(mi.getName(), mi.getIcon(), mi.getIconFile(), mi.getId(), mi.getDisplayOrder());

                    mainMenu.add(menuItem);
                }
            } else {
                Log.w(TAG, "WARNING: Menu type " + type + " is not yet supported.");
            }
        }

        // The placeholder row, with id -1, is added only when DataVault returns no items at all.
        if (menuList.size() == 0) {
            mainMenu.add(new DrawerItem("Menu Is Empty", "Question.png", "question.png", -1, 0));
        }

        adapter.notifyDataSetChanged();
    }

    /*
     * Called whenever we call invalidateOptionsMenu()
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Hides the user action while the drawer is showing; isDrawerOpen changes during sliding,
        // and invalidateOptionsMenu triggers this method.
        menu.findItem(R.id.action_user).setVisible(!isDrawerOpen);

        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * The action bar home/up action should open or close the drawer.
     * ActionBarDrawerToggle will take care of this.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		/* hide keyboard if it was open */
        Utils.hide_keyboard(this);

		/*
         * The action bar home/up action should open or close the drawer.
		 * ActionBarDrawerToggle will take care of this.
		 */
        if (mDrawerToggle.onOptionsItemSelected(item)) {

            return true;
        } else if (item.getItemId() == R.id.action_user) {
            Log.e(TAG, "User gear selected.");

			/* launch the settings fragment */

            FragmentManager fm = getSupportFragmentManager();
            SettingsFragment fragment = new SettingsFragment();
            fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("settings")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

            return true;

        } else if (item.getItemId() == R.id.action_ticket) {

            // Any failure while parsing or launching the ticket URL, such as no app able to view
            // it, is logged and the tap is still reported as handled.
            try {
                Uri uri = Uri.parse(ticketURL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Invalid URL for ticketing.", e);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // launch fragment by id
    public void launchByID(int id) {

        Iterator<DrawerItem> it = mainMenu.iterator();

        int i = 0;
        while (it.hasNext()) {
            DrawerItem di = it.next();

            if (di.getId() == id) {

                selectItem(i);
                break;
            }

            i++;
        }

    }

    /**
     * Converts a mainMenu index into a fragment transaction. A parent row is replaced by its first
     * child, and a child row is resolved to its parent's menu item, with the child's id becoming
     * the channel, category or giveaway category. Out-of-range positions, including the -1 that
     * comes from a click on the header, are ignored.
     */
    private void selectItem(int position) {

        // hide keyboard if it was open (i.e. if we're coming from a search
        // field)
        Utils.hide_keyboard(this);

        // The range check covers the header click, which arrives as -1, and an empty menu, where
        // any index fails.
        if (position < 0 || position > mainMenu.size() - 1) {
            // no work to do. Not a real selection.
            return;
        }

        DrawerItem di = mainMenu.get(position);

        if (di != null) {

            if (di.hasChildren()) {

                // Children are stored right after their parent, so position + 1 is the first
                // child; if that row also has children the call recurses again.
                selectItem(position + 1);

            } else {
                // update the main content by replacing fragments
                FragmentManager fm = getSupportFragmentManager();

                // Adds 1 to skip the header row, so the highlighted list row matches this mainMenu
                // index.
                mDrawerList.setItemChecked(position + 1, true);
                mDrawerLayout.closeDrawer(mDrawerList);

                // The title comes from the row that was clicked, so a category row shows the
                // category name rather than the parent's name.
                String newTitle = mainMenu.get(position).getItemName();
                DrawerItem submenu = null;

                // After this step di is always the top-level row, because its id is what
                // identifies the smart-menu item and its type.
                if (di.getParent() != null) {
                    submenu = di;
                    di = submenu.getParent();
                }

                // A null result, for example for the -1 placeholder row, leaves the current screen
                // in place; only the drawer closes.
                SmartMenuItem mi = DataVault.getSmartMenuItem(di.getId());

                if (mi != null) {

                    if (mi.getType().equals("Home")) {

                        HomeFragment fragment = new HomeFragment();

                        Bundle args = new Bundle();

                        args.putString("title", newTitle);
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_home")
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else if (mi.getType().equals("News")) {

                        // Channel 0 means the top-level News row was chosen directly instead of
                        // one of its sub-items.
                        int channel = 0;

                        if (submenu != null) {
                            channel = submenu.getId();
                        }

                        ListFragment fragment = new ListFragment();
                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("type", "news");
                        args.putInt("channel", channel);
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else if (mi.getType().equals("Digital Publications")) {

                        PublicationListFragment fragment = new PublicationListFragment();
                        Bundle args = new Bundle();

                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());
                        args.putString("title", "Publications");

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else if (mi.getType().equals("Maps")) {

                        MapListFragment fragment = new MapListFragment();
                        Bundle args = new Bundle();
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());
                        args.putString("title", mi.getName());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else if (mi.getType().equals("Screens")) {
                        int screenID = 0;

                        // Integer.parseInt throws when var1 is not a decimal number, so a Screens
                        // entry needs a numeric screen id in var1.
                        screenID = Integer.parseInt(mi.getVar1());
                        ScreensLoader.loadScreen(this, screenID, newTitle);

                    } else if (mi.getType().equals("Blogs")) {
                        ListFragment fragment = new ListFragment();
                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("type", "blogs");

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else if (mi.getType().equals("Photos")) {
                        ListFragment fragment = new ListFragment();
                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("type", "photoalbums");

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else if (mi.getType().equals("YouShoot")) {
                        ListFragment fragment = new ListFragment();
                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("type", "youshootalbums");

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else if (mi.getType().equals("Events")) {

                        // A hub id of 0 opens the plain "events" list; any other value opens
                        // "hubevents" for that hub and passes hub_id.
                        int hubID = mi.getHubID();

                        if (hubID == 0) {

                            Bundle args = new Bundle();
                            args.putString("title", newTitle);
                            args.putString("type", "events");
                            args.putString("menuvar1", mi.getVar1());
                            args.putString("menuvar2", mi.getVar2());
                            args.putString("menuvar3", mi.getVar3());
                            args.putString("menuvar4", mi.getVar4());
                            args.putString("menuvar5", mi.getVar5());

                            // The calendar or list choice comes from the user's stored preference;
                            // on the first use it is seeded from var5 (see shouldDisplayCalendar).
                            if (shouldDisplayCalendar("events_calendar_view", mi.getVar5())) {
                                EventCalendarFragment fragment = new EventCalendarFragment();
                                fragment.setArguments(args);

                                fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_events" + di.getId())
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                            } else {
                                EventListFragment fragment = new EventListFragment();
                                fragment.setArguments(args);

                                fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_events" + di.getId())
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                            }
                        } else {
                            Bundle args = new Bundle();
                            args.putString("title", newTitle);
                            args.putString("type", "hubevents");
                            args.putInt("hub_id", mi.getHubID());
                            args.putString("menuvar1", mi.getVar1());
                            args.putString("menuvar2", mi.getVar2());
                            args.putString("menuvar3", mi.getVar3());
							args.putString("menuvar4", mi.getVar4());
							args.putString("menuvar5", mi.getVar5());

                            // This uses the same preference key as the plain events path, so both
                            // event sources share one calendar or list setting.
                            if (shouldDisplayCalendar("events_calendar_view", mi.getVar5())) {
                                EventCalendarFragment fragment = new EventCalendarFragment();
                                fragment.setArguments(args);

                                fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_events" + di.getId())
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                            } else {
                                EventListFragment fragment = new EventListFragment();
                                fragment.setArguments(args);

                                fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_events" + di.getId())
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                            }
                        }

                    } else if (mi.getType().equals("Giveaways")) {
                        GiveawayListFragment fragment = new GiveawayListFragment();

                        int cat = 0;

                        if (submenu != null) {
                            cat = submenu.getId();
                        }

                        Bundle args = new Bundle();

                        args.putInt("cat", cat);
                        args.putString("title", newTitle);
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_giveaways")
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else if (mi.getType().equals("Sponsors")) {

                        ListFragment fragment = new ListFragment();

                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("type", "sponsors");
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_sponsors" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                    } else if (mi.getType().equals("Hotels")) {

                        ListFragment fragment = new ListFragment();

                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("type", "hotels");
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_hotels" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                    } else if (mi.getType().equals("Movies")) {

                        ListFragment fragment = new ListFragment();

                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("type", "movies");
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());
                        args.putString("menuvar4", mi.getVar4());
                        args.putString("menuvar5", mi.getVar5());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_movies" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                    } else if (mi.getType().equals("Movie Screenings")) {

                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("type", "screenings");
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());
                        args.putString("menuvar4", mi.getVar4());
                        args.putString("menuvar5", mi.getVar5());

                        // For screenings the seed comes from var4, not var5, and it is stored
                        // under its own preference key.
                        if (shouldDisplayCalendar("movie_sreening_view", mi.getVar4())) {
                            EventCalendarFragment fragment = new EventCalendarFragment();
                            fragment.setArguments(args);

                            fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_events" + di.getId())
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                        } else {
                            EventListFragment fragment = new EventListFragment();
                            fragment.setArguments(args);

                            fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_events" + di.getId())
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                        }

                    } else if (mi.getType().equals("Conference Schedule")) {

                        Bundle args = new Bundle();

                        args.putString("title", newTitle);
                        args.putString("type", "conference_schedule");
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());
                        args.putString("menuvar4", mi.getVar4());
                        args.putString("menuvar5", mi.getVar5());

                        // Conference schedules keep their own calendar preference, seeded from
                        // var4.
                        if (shouldDisplayCalendar("conf_calendar_view", mi.getVar4())) {
                            EventCalendarFragment fragment = new EventCalendarFragment();
                            fragment.setArguments(args);

                            fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_conf" + di.getId())
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                        } else {
                            EventListFragment fragment = new EventListFragment();

                            fragment.setArguments(args);

                            fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_conf" + di.getId())
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                        }

                    } else if (mi.getType().equals("Conference Presenters")) {

                        ListFragment fragment = new ListFragment();

                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("type", "conference_presenters");
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_presenters" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                    } else if (mi.getType().equals("Conference Tracks")) {

                        ListFragment fragment = new ListFragment();

                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("type", "conference_tracks");
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_con_tracks" + di.getId())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                    } else if (mi.getType().equals("Other Apps")) {

                        AppsListFragment fragment = new AppsListFragment();
                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_apps")
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else if (mi.getType().equals("Forms")) {

                        FormFragment fragment = new FormFragment();
                        Bundle args = new Bundle();
                        args.putString("title", newTitle);
                        args.putString("menuvar1", mi.getVar1());
                        args.putString("menuvar2", mi.getVar2());
                        args.putString("menuvar3", mi.getVar3());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_form")
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else if (mi.getType().equals("Directory")) {

                        // The map fragment receives only the category, the title and the synopsis
                        // settings; unlike the list branch, it gets no menuvar values.
                        if (preferMap) {
                            BizMapFragment fragment = new BizMapFragment();
                            int cat = 0;

                            if (submenu != null) {
                                cat = submenu.getId();
                            }

                            Bundle args = new Bundle();

                            args.putInt("category", cat);
                            args.putString("title", newTitle);
                            args.putString("synopsis_display", mi.getSynopsisDisplay());
                            args.putInt("synopsis_custom_field", mi.getSynopsisCustomField());

                            fragment.setArguments(args);

                            // The back-stack entry is named after the category, so each category
                            // map can be popped separately.
                            fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("bizmap_" + cat)
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                        } else {
                            ListFragment fragment = new ListFragment();
                            Bundle args = new Bundle();

                            args.putString("title", newTitle);
                            args.putString("type", "bizlist");
                            args.putString("synopsis_display", mi.getSynopsisDisplay());
                            args.putInt("synopsis_custom_field", mi.getSynopsisCustomField());
                            args.putString("menuvar1", mi.getVar1());
                            args.putString("menuvar2", mi.getVar2());
                            args.putString("menuvar3", mi.getVar3());

                            int cat = 0;

                            if (submenu != null) {
                                cat = submenu.getId();
                            }

                            args.putInt("category", cat);

                            fragment.setArguments(args);

                            fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_events" + di.getId())
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                        }

                    } else if (mi.getType().equals("Coupons")) {

                        CouponFragment fragment = new CouponFragment();

                        Bundle args = new Bundle();

                        args.putString("title", mi.getName());
                        // parseInt throws unless var1 holds a numeric coupon id.
                        args.putInt("coupon_id", Integer.parseInt(mi.getVar1()));

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_home")
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

                    } else if (mi.getType().equals("Weather")) {

                        WeatherFragment fragment = new WeatherFragment();

                        Bundle args = new Bundle();

                        args.putString("title", mi.getName());

                        fragment.setArguments(args);

                        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_weather")
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    }
                }

            }
        }
    }

    /**
     * Returns the stored boolean for the given key when one exists. Otherwise it stores and
     * returns whether newPref equals "1", ignoring case. For example, the first call with newPref
     * "1" saves true, and later calls return true even if the server value becomes "0", so a
     * user's own setting is not overwritten.
     */
    public boolean shouldDisplayCalendar(String name, String newPref) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean newval = false;

        if (prefs.contains(name)) {
            newval = prefs.getBoolean(name, false);
        } else {

            if (newPref.equalsIgnoreCase("1")) {
                newval = true;
            } else {
                newval = false;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(name, newval);
            // apply() writes the value asynchronously; the result is returned at once either way.
            editor.apply();
        }

        return newval;
    }

    /**
     * Null titles are ignored, and the escaped text is stored in mTitle so that onDrawerClosed
     * restores the same string.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title != null) {
            mTitle = Utils.escapeEdgeHTML(title.toString());

            if (getActionBar() != null) {
                getActionBar().setTitle(mTitle);
            }
        }
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle is updated first, but the activity is then restarted anyway. The restart runs
        // onDestroy, which unregisters the receiver; the new instance registers its own and
        // rebuilds the drawer.
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggls
        Log.e(TAG, "CONFIGURATION CHANGE!!!!!!");
        mDrawerToggle.onConfigurationChanged(newConfig);

        restartActivity();
    }

    // Restart the activity after a configuration change
    private void restartActivity() {
        // Reuses the launching intent, so the new instance starts exactly as this one did. Its
        // fragments come from a new onCreate with no saved state.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.e(TAG, "**8 SAVING INSTANCE ***");
    }

    /**
     * Compares the display's width and height in pixels. For example, 1080 by 1920 gives portrait,
     * 1920 by 1080 landscape, and equal sides square.
     */
    public int getScreenOrientation() {
        Display getOrient = getWindowManager().getDefaultDisplay();

        int orientation;

        if (getOrient.getWidth() == getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else if (getOrient.getWidth() < getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        return orientation;
    }

    /**
     * Downloads the business feed and then the giveaway feed for the current cityCode into the
     * database, showing a progress dialog meanwhile. It then rebuilds the drawer so that category
     * and giveaway rows match the new data. doInBackground always returns true; failures inside
     * the parsers are not reported here.
     */
    class BizLoadTask extends AsyncTask<Void, Integer, Boolean> {
        private SimpleProgressDialog progress;

        @Override
        protected Boolean doInBackground(Void... params) {

            BizParser parser = new BizParser();

            parser.setDatabase(mDb);

            // The feed name includes cityCode, so cityChanged updates the code before starting
            // this task.
            parser.setUrl("https://www.apphost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_businesses_" + cityCode
                    + ".xml");
            parser.run();

            // Now parse giveaways

            GiveawayParser gparser = new GiveawayParser();

            gparser.setDatabase(mDb);

            gparser.setUrl("https://www.apphost.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_giveaways_" + cityCode
                    + ".xml");
            gparser.run();

            return true;
        }

        @Override
        protected void onPreExecute() {
            // Uses the activity as the dialog context; the dialog is dismissed in onPostExecute.
            progress = new SimpleProgressDialog(main);
            progress.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.dismiss();
            businessesLoaded();
        }
    }

    /**
     * Refreshes the signed-in user's giveaways, or deletes every row of the MyGiveaways table when
     * no user is signed in (ID -1), then rebuilds the drawer.
     */
    class NewAccountTask extends AsyncTask<Void, Integer, Boolean> {
        private SimpleProgressDialog progress;

        @Override
        protected Boolean doInBackground(Void... params) {

            // The value -1 marks a signed-out user; any other id is sent as the userID query
            // parameter.
            if (theUser.ID != -1) {

                try {
                    Log.e(TAG, "LOADING :: My Giveaways");

                    MyGiveawayParser parser = new MyGiveawayParser();

                    parser.setDatabase(mDb);

                    parser.setUrl("https://www.apphost.example/apps/" + Common.XML_VERSION + "/mygiveaways.php?appID=" + Common.APPLICATION_ID
                            + "&userID=" + theUser.ID);

                    parser.run();
                } catch (Exception e) {

                    // Errors while loading are logged and swallowed, so the drawer is still
                    // rebuilt from whatever data is stored.
                    Log.e(TAG, "Exception while loading my giveaways:", e);
                }
            } else {
                // erase giveaway data if no user logged in...
                mDb.mDb.delete("MyGiveaways", null, null);
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            progress = new SimpleProgressDialog(main);
            progress.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.dismiss();
            businessesLoaded();
        }
    }

    /**
     * Reloads the user from preferences before the task starts, because the task reads theUser.ID.
     */
    public void accountChanged() {
        updateUserID();

        new NewAccountTask().execute();
    }

    public void refreshAccount() {
        new NewAccountTask().execute();
    }

    /**
     * The city code is recomputed first, since the task uses it for the feed names. The global
     * "com.lorsalix.citychanged" broadcast is sent right away, while the download is still
     * running.
     */
    public void cityChanged() {
        updateCityCode();
        new BizLoadTask().execute();

        Intent intent = new Intent();
        intent.setAction("com.lorsalix.citychanged");
        intent.putExtra("From", "sendInternalBroadcast");
        sendBroadcast(intent);
    }

    /**
     * Called from both download tasks once their data is stored; it rebuilds the drawer from the
     * refreshed data.
     */
    public void businessesLoaded() {
        updateNavigationDrawer();
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Subtracts the header row, so the header becomes -1, which selectItem ignores.
            selectItem(position - 1);
        }
    }

    /**
     * Handles download progress broadcasts from LoadPublicationService and acts as the listener
     * for its own dialogs, so the "read now" confirmation opens pubToView.
     */
    private class DownloadStateReceiver extends BroadcastReceiver implements Utils.OKCancelDialogListener, Utils.OKDialogListener {

        /**
         * The publication last offered in the "ready" dialog; okPressed launches it.
         */
        private Publication pubToView = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing status defaults to 1, and only 0 is treated as failure. An unknown
            // publication id is ignored completely.
            int status = intent.getIntExtra("com.lorsalix.android.STATUS", 1);

            int pub_id = intent.getIntExtra("com.lorsalix.android.LOADUPDATE", 0);

            Publication pub = DataVault.getPublication(pub_id);

            if (pub != null) {
                if (status == 0) {

                    Utils.showOKDialog(MainActivity.TheMainActivity, DataVault.translateString("Loading publication..."), pub.getTitle() + " : "
                            + DataVault
                            .translateString("We're sorry, but there was a problem loading this publication. Please try again later."),
                            this);

                    // After a failure the stored pages are cleared, so the page-count check below
                    // cannot report the publication as complete.
                    DataVault.clearPages();
                }

                FragmentManager fm = getSupportFragmentManager();
                Fragment f = fm.findFragmentById(R.id.content_frame);

                if (f != null) {
                    // Only fragments that are MetaFragment instances receive the "pub_load" update
                    // with the publication id.
                    if (f instanceof MetaFragment) {
                        MetaFragment mf = (MetaFragment) f;

                        mf.broadcast("pub_load", pub_id);
                    }
                }

                // The ready dialog appears once per load: when the stored page count reaches the
                // publication's page total while pubLoadNotified is still false.
                // initiatePublicationLoad resets that flag for the next load.
                if (DataVault.getNumberOfPages(pub.getId()) >= pub.getPages() && !pubLoadNotified) {
                    pubLoadNotified = true;
                    // Compares object references: when DataVault returns the same Publication
                    // instance as the last offer, no second dialog is shown.
                    if (pubToView != pub) {
                        pubToView = pub;

                        Utils.showOKCancelDialog(MainActivity.TheMainActivity, DataVault.translateString("Loading publication..."),
                                pub.getTitle() + ":" + DataVault
                                        .translateString("The publication is ready for you to enjoy. Would you like to read it now?"),
                                this);
                    }
                }
            }
        }

        @Override
        public void cancelPressed() {

        }

        @Override
        public void okPressed() {
            // Opens the publication remembered when the ready dialog was shown.
            launchPublication(pubToView);
        }

        @Override
        public void okDismissed() {

        }
    }

    /**
     * Shared between the activity and its receiver: it is reset when a load starts and set once
     * the ready dialog has been offered.
     */
    private boolean pubLoadNotified;

}
