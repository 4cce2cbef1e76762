/*
 * Runs the startup load: reads the app's manifest meta-data into the static fields of Common,
 * prepares the database singleton and DataVault, shows a progress bar, then starts a background
 * LoadViewTask. That task downloads and parses a fixed sequence of XML feeds and DataVault
 * refreshes, with each URL built from Common.XML_VERSION and Common.APPLICATION_ID, and reports
 * progress from 5 to 100 along the way. The shared mSuccess flag records whether the main parsers
 * succeeded. onPostExecute then either opens MainActivity or shows a dialog offering to continue
 * anyway or to rerun the whole load with a fresh task.
 */
package com.lorsalix.android.queeryme.screens;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.rss.BizCustomFieldParser;
import com.lorsalix.android.queeryme.rss.CouponParser;
import com.lorsalix.android.queeryme.rss.FormElementOptionParser;
import com.lorsalix.android.queeryme.rss.FormElementParser;
import com.lorsalix.android.queeryme.rss.FormParser;
import com.lorsalix.android.queeryme.rss.GiveawayParser;
import com.lorsalix.android.queeryme.rss.LanguageParser;
import com.lorsalix.android.queeryme.rss.MapsParser;
import com.lorsalix.android.queeryme.rss.MyGiveawayParser;
import com.lorsalix.android.queeryme.rss.ScreenParser;
import com.lorsalix.android.queeryme.rss.SystemParser;

/**
 * Main loading process
 * Requests and parses all XML files into the SQLite database for accessing offline later
 *
 */
@SuppressWarnings("unused")
public class LoadingScreenActivity extends Activity  {

    private final String TAG = "LoadingScreenActivity";
    private Database mDatabase;

    public static final String PREFS_NAME = "Preferences";

    /**
     * Activity reference the inner task uses to open the default shared preferences.
     */
    protected Activity me = this;
    /**
     * Written by the background task and read in onPostExecute; the system parser reassigns it at
     * the start of each run unless that parser throws.
     */
    protected Boolean mSuccess = false;

    private ProgressBar progressBar;

    AsyncTask<Void, Void, Void> mRegisterTask;

    @Override
    public void onCreate(Bundle b) {
        // first load the metadata from AndroidManifest.xml and populate the selector variables for later reference
        try {
            // Meta-data is read first because every feed URL built later concatenates
            // Common.XML_VERSION and Common.APPLICATION_ID; if this block fails, those fields keep
            // whatever values they held before.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            // Bundle.getInt returns 0 for a missing key, so an absent APPLICATION_ID becomes 0
            // instead of failing.
            Common.APPLICATION_ID      = aBundle.getInt("APPLICATION_ID");
            // Appending an empty string converts whatever object is stored, such as a number, into
            // text; a missing key gives the string "null" rather than a null reference. The same
            // holds for QUANTCAST_API_KEY below.
            Common.XML_VERSION  = aBundle.get("XML_VERSION")+"";
            Common.QUANTCAST_API_KEY  = aBundle.getString("QUANTCAST_API_KEY")+"";
            Common.APPLICATION         = aBundle.getString("APPLICATION");
            Common.ACCENT_COLOR_HEX    = aBundle.getString("ACCENT_COLOR_HEX");
            Common.ACCENT_COLOR_R      = aBundle.getInt("ACCENT_COLOR_R");
            Common.ACCENT_COLOR_G      = aBundle.getInt("ACCENT_COLOR_G");
            Common.ACCENT_COLOR_B      = aBundle.getInt("ACCENT_COLOR_B");
            Common.PUBLISHER           = aBundle.getString("PUBLISHER");
            Common.PUBLISHER_URL	   = aBundle.getString("PUBLISHER_URL");
            Common.GOOGLE_PROJECT_ID   = aBundle.getString("GOOGLE_PROJECT_ID");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LoadingScreenActivity", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("LoadingScreenActivity", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // setup the database
        mDatabase = Database.getSingleton(this.getApplicationContext());

        // setup the data vault
        DataVault.init(this);

        // build ui views
        super.onCreate(b);
        // findViewById below relies on this layout providing splashProgress.
        setContentView(R.layout.loadingscreen);
        ActionBar ab = getActionBar();
        if (ab!=null) {
            ab.hide();
        }

        // setup progress bar
        progressBar = (ProgressBar)findViewById(R.id.splashProgress);

        // Runs before the background task starts, so it comes before every refresh call in
        // doInBackground.
        DataVault.reset();

        // and load the view in the background
        LoadViewTask loadViewTask = new LoadViewTask();
        // setContext must come before execute; otherwise c is still null when doInBackground
        // passes it to the DataVault refresh calls.
        loadViewTask.setContext(this);
        loadViewTask.execute();
    }

    /**
     * Does the whole load on a worker thread. Progress values reach onProgressUpdate on the UI
     * thread, and the outcome is read from the activity's mSuccess in onPostExecute.
     */
    private class LoadViewTask extends AsyncTask<Void, Integer, Void> {
        private Context c;

        public void setContext(Context c){
            this.c = c;
        }

        @Override
        protected void onPreExecute () {
        }

        @Override
        protected Void doInBackground(Void... unused) {
            Database database = Database.getSingleton(LoadingScreenActivity.this);

            // Systems and info
            try {
                // The system result is assigned unconditionally and so starts the success chain;
                // if this parser throws, the exception is swallowed and mSuccess keeps its
                // previous value.
                Log.e(TAG, "LOADING :: System Parsing with XML version "+Common.XML_VERSION);
                SystemParser pa = new SystemParser();
                pa.setDatabase(database);
                pa.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_system.xml");
                pa.run();
                mSuccess = pa.getSuccess();
            } catch (Exception e) {
            }

            // Fixed percentages for the bar, not a measure of work done; they climb by 5 except
            // for the jump from 60 to 70.
            publishProgress(5);

            // welcomes
            DataVault.refreshWelcomes(null, false); // do the refresh

            publishProgress(10);

            // cities
            int cityCode;
            DataVault.refreshCities(c, null, false, false); // do the refresh
            // grab the city record for the current city

            publishProgress(15);

            // The default "Unknown" means no city has been chosen yet; a missing account id reads
            // as -1.
            SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(me);
            String selCity = appSettings.getString("current_city", "Unknown");
            long userID = appSettings.getLong("EdgeAccountUserId", -1);

            City city;
            // With no saved choice, a single known city is selected automatically; with zero or
            // several cities, or a saved name DataVault no longer finds, an empty City is used.
            // For example, a saved "Unknown" with three cities gives new City().
            if (selCity.equals("Unknown")) {
                if (DataVault.getNumCities() == 1) {
                    // if there's only one city, go straight to it
                    city = DataVault.getFirstCity();
                } else {
                    // otherwise fall back to an empty city
                    city = new City();
                }
            } else {
                city = DataVault.getCity(selCity);
                if (city == null) {
                    city = new City();
                }
            }

            // cityCode goes into the giveaways URL and the business refresh below, so the city
            // must be settled before those steps.
            cityCode = city.getId();

            SharedPreferences.Editor ed = appSettings.edit();

            // The chosen name replaces the stored value, even when the fallback empty City was
            // picked; commit writes synchronously, which runs here off the UI thread.
            ed.putString("current_city", city.getName());
            ed.commit();

            // Languages
            try {
                Log.e(TAG, "LOADING :: Language Parsing");
                LanguageParser languageParser = new LanguageParser();
                languageParser.setDatabase(database);
                languageParser.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_languages.xml");
                languageParser.run();
                // Each later parser updates mSuccess only while it is still true, so one reported
                // failure sticks; a parser that throws leaves mSuccess unchanged.
                if (mSuccess == true) {
                    mSuccess = languageParser.getSuccess();
                }
            } catch (Exception e) {
            }

            // Called after language parsing whether it succeeded, failed or threw.
            DataVault.setLanguage();

            publishProgress(20);

            // Forms
            try {
                Log.e(TAG, "LOADING :: Form Parsing");
                FormParser formParser = new FormParser();
                formParser.setDatabase(database);
                formParser.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_forms.xml");
                formParser.run();
                if (mSuccess == true) {
                    mSuccess = formParser.getSuccess();
                }
            } catch (Exception e) {
            }

            publishProgress(25);

            // Form Elements
            try {
                Log.e(TAG, "LOADING :: Form Element Parsing");
                FormElementParser formElementParser = new FormElementParser();
                formElementParser.setDatabase(database);
                formElementParser.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_forms_elements.xml");
                formElementParser.run();
                if (mSuccess == true) {
                    mSuccess = formElementParser.getSuccess();
                }
            } catch (Exception e) {
            }

            publishProgress(30);

            // Form Element Options
            try {
                Log.e(TAG, "LOADING :: Form Element Option Parsing");
                FormElementOptionParser formElementOptionParser = new FormElementOptionParser();
                formElementOptionParser.setDatabase(database);
                formElementOptionParser.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_forms_elements_options.xml");
                formElementOptionParser.run();
                if (mSuccess == true) {
                    mSuccess = formElementOptionParser.getSuccess();
                }
            } catch (Exception e) {
            }

            publishProgress(35);

            // Screens
            try {
                Log.e(TAG, "LOADING :: Screens Parsing");
                ScreenParser screenParser = new ScreenParser();
                screenParser.setDatabase(database);
                screenParser.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_screens.xml");
                screenParser.run();
                if (mSuccess == true) {
                    mSuccess = screenParser.getSuccess();
                }
            } catch (Exception e) {
            }

            publishProgress(40);

            // events
            DataVault.refreshEvents(c, null, false, false); // do the refresh

            publishProgress(45);

            // conferences
            DataVault.refreshConferences(c, null, false, false); // do the refresh

            publishProgress(50);

            // maps and lookups
            try {
                Log.e(TAG, "LOADING :: Maps");
                MapsParser mapsParser = new MapsParser();
                mapsParser.setDatabase(database);
                mapsParser.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_maps.xml");
                // Maps, giveaways and my giveaways never touch mSuccess, and neither do the
                // DataVault refresh calls, so their failures cannot bring up the connection
                // dialog.
                mapsParser.run();
            } catch (Exception e) {
            }

            publishProgress(55);

            // giveaways
            try {
                Log.e(TAG, "LOADING :: Giveaways");
                GiveawayParser giveawayParser = new GiveawayParser();
                giveawayParser.setDatabase(database);
                // The giveaways feed is per city; with the fallback empty City, the URL uses
                // whatever id that object reports.
                giveawayParser.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_giveaways_"+cityCode+".xml");
                giveawayParser.run();
            } catch (Exception e) {
                Log.e(TAG, "Exception while loading giveaways:", e);
            }

            publishProgress(60);

            // my giveaways
            if (userID != -1) {
                try {
                    Log.e(TAG, "LOADING :: My Giveaways");
                    MyGiveawayParser myGiveawayParser = new MyGiveawayParser();
                    myGiveawayParser.setDatabase(database);
                    myGiveawayParser.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/mygiveaways.php" +
                            "?appID="+ Common.APPLICATION_ID+"&userID="+userID);
                    myGiveawayParser.run();
                } catch (Exception e) {
                    Log.e(TAG, "Exception while loading my giveaways:", e);
                }
            } else {
                mDatabase.mDb.delete("MyGiveaways", null, null);
            }

            publishProgress(70);

            // business categories
            DataVault.refreshBusinessCategories(c, null, false, false); // do the refresh

            publishProgress(80);

            // business custom fields
            try {
                Log.e(TAG, "LOADING :: Business Custom Fields");
                BizCustomFieldParser bizCustomFieldParser = new BizCustomFieldParser();
                bizCustomFieldParser.setDatabase(database);
                bizCustomFieldParser.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_business_customfields.xml");
                bizCustomFieldParser.run();
                if (mSuccess == true) {
                    mSuccess = bizCustomFieldParser.getSuccess();
                }
            } catch (Exception e) {
            }

            publishProgress(85);

            // coupons
            try {
                Log.e(TAG, "LOADING :: Coupons");
                CouponParser couponParser = new CouponParser();
                couponParser.setDatabase(database);
                couponParser.setUrl("http://www.feedserver.example/apps/"+Common.XML_VERSION+"/xml/"+Common.APPLICATION_ID+"_coupons.xml");
                couponParser.run();
                if (mSuccess == true) {
                    mSuccess = couponParser.getSuccess();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception while loading coupons:", e);
            }

            publishProgress(90);

            // finally, businesses
            DataVault.refreshBusinesses(c, cityCode, null, false, false); // do the refresh

            publishProgress(100);

            return(null);
        }

        @Override
        protected void onProgressUpdate(Integer... iRateValues) {
            // Only the first value is read; each publishProgress call above passes exactly one.
            progressBar.setProgress(iRateValues[0]);
        }

        @Override
        protected void onPostExecute(Void unused) {
            // A false mSuccess is shown as being offline; setCancelable(false) keeps back from
            // dismissing the dialog, so one of its two buttons must be chosen.
            if (mSuccess == false) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoadingScreenActivity.this);

                alertDialogBuilder.setTitle("Connection Error");
                alertDialogBuilder
                .setMessage("It looks like your device is not online; this app requires an internet connection.")
                .setCancelable(false)
                .setPositiveButton("Continue anyway",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Opens the main screen with whatever the partial load stored.
                        startActivity(new Intent(LoadingScreenActivity.this, MainActivity.class));
                    }
                })
                .setNegativeButton("Tap to retry",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();

                        // and load the view in the background
                        LoadViewTask loadViewTask = new LoadViewTask();
                        loadViewTask.setContext(LoadingScreenActivity.this);
                        loadViewTask.execute();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                // Success path: all tracked parsers reported success.
                startActivity(new Intent(getBaseContext(), MainActivity.class));
            }
        }
    }
}
