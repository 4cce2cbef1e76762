/*
 * Shows the home screen: a background or logo image and a news window that fades in and cycles
 * through welcome items from DataVault. onCreate reads the auto-launch id and an optional screen
 * from the arguments. onCreateView wires the views and loads the image with Glide, forcing a fresh
 * fetch when the stored last-changed value differs. onResume and a change to the "welcomes" table
 * both call loadFinished, which shows the window and, with more than one welcome, hands the
 * loadNextWelcome handler to an AdTask on a Timer; onDestroy cancels that timer. Tapping the title
 * bar toggles the body text, and tapping the logo launches the auto-launch item.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Screen;
import com.lorsalix.android.queeryme.data.Welcome;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.thread.AdTask;

import java.util.Timer;

/**
 * Home page
 * - Displays logo
 * - Displays the next welcome message from queue, if present
 * - Displays full welcome news item if user clicks on title bar
 *
 */
public class HomeFragment extends AdFragment implements View.OnClickListener, DataVault.DataSetNotifier {

    /**
     * Tag used for every log message written by this fragment.
     */
    protected String TAG = "HomeFragment";

    protected Activity mParent;
    /**
     * Keep track of our database
     */
    protected Database mDb;

    // layouts
    protected LinearLayout mNewsWindow;

    // news window elements
    private LinearLayout mTitleBar;
    private TextView mTitle;
    private WebView mText;
    private ImageView mLogo;
    private ImageView mTitleBarIcon;

    /**
     * Amount of time news are displayed on screen before moving on
     */
    private final int WELCOME_DELAY_SECONDS = 12;
    /**
     * Rotates the welcome items; stays null until loadFinished finds more than one, and is
     * cancelled and replaced on each later reload.
     */
    private Timer mWelcomeTimer = null;

    /**
     * Menu item id to launch when the logo is tapped; 0 means no launch and no click listener on
     * the logo.
     */
    private int autoLaunch = 0;
    /**
     * Supplies the background colour and image; stays null when menuvar2 is missing, empty or "0".
     */
    private Screen screen = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mParent = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            autoLaunch = Integer.parseInt(args.getString("menuvar1"));
            String screenID = args.getString("menuvar2");
            // "0" is treated the same as an empty id, so no screen is looked up.
            if (screenID != null && screenID.length() > 0 && !screenID.equals("0")) {
                screen = DataVault.getScreen(Integer.parseInt(screenID));
            }
        }

        mDb = Database.getSingleton(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, parent, false);

        // news window components
        mNewsWindow = (LinearLayout) v.findViewById(R.id.homeNewsWindow);
        mTitleBar = (LinearLayout) v.findViewById(R.id.newsTitleBar);
        mTitle = (TextView) v.findViewById(R.id.newsTitle);
        mText = (WebView) v.findViewById(R.id.newsText);

        // set the background to the default color (if set)
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.background);
        // The stored colour has no leading '#', so one is added before Color.parseColor; for
        // example "1A2B3C" becomes "#1A2B3C". A value that fails to parse leaves the layout's own
        // background.
        if (rl != null && screen != null) {
            try {
                rl.setBackgroundColor(Color.parseColor("#" + screen.getBackgroundColor()));
            } catch (Exception e) {
                // unable to parse color
            }
        }

        // logo
        mLogo = (ImageView) v.findViewById(R.id.logo);
        // only set click handler on logo if autolaunch is set.
        if (mLogo != null) {
            // The listener is attached only when there is an id to launch, so the logo branch in
            // onClick is reached only with a nonzero autoLaunch.
            if (autoLaunch != 0) {
                mLogo.setOnClickListener(this);
            }

            if (screen != null) {
                MainActivity activity = MainActivity.TheMainActivity;
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                String imagePref = "portrait_home_date";

                String imageURL;
                String checkPref = screen.getPortraitLastChanged();
                // Width greater than height is taken as landscape; a 1920x1080 display picks the
                // landscape image and the landscape preference key. The display width is passed as
                // the requested maximum width.
                if (width > height) {
                    // landscape
                    imageURL = "http://www.guideapp.example/display/viewimage_screenBackgroundLandscape.php?id=" + screen.getId() + "&maxwidth=" + width;
                    imagePref = "landscape_home_date";
                    checkPref = screen.getLandscapeLastChanged();
                } else {
                    //Portrait
                    imageURL = "http://www.guideapp.example/display/viewimage_screenBackgroundPortrait.php?id=" + screen.getId() + "&maxwidth=" + width;
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String lastChanged = prefs.getString(imagePref, "");
                // The last-changed value stored for this orientation is compared
                // case-insensitively with the screen's value. When they differ, a signature built
                // from the current time gives Glide a new cache key so it fetches again instead of
                // reusing a cached copy, and the new value is saved so later views use the cache.
                if (!lastChanged.equalsIgnoreCase(checkPref)) {
                    Log.e(TAG, "Looks like the background for the home screen has changed. Refreshing...");
                    Glide.with(MainActivity.TheMainActivity).load(imageURL).
                            signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(mLogo);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(imagePref, checkPref);
                    // commit writes synchronously, so the new value is stored before the next
                    // check.
                    editor.commit();

                } else {
                    // Unchanged value: the default cache key is used, so Glide may serve a cached
                    // image.
                    Glide.with(MainActivity.TheMainActivity).load(imageURL).into(mLogo);
                }
            }
        }

        // onClick uses the same colour and mode to tint the replacement icons, so the title bar
        // icon keeps one tint.
        final int homeIconColor = getResources().getColor(R.color.welcome_icon_color);
        PorterDuff.Mode homeIconMode = PorterDuff.Mode.SRC_ATOP;

        mTitleBarIcon = (ImageView) v.findViewById(R.id.titleIcon);
        Drawable titleIcon = mTitleBarIcon.getDrawable();
        // SRC_ATOP paints the colour only over the drawable's opaque pixels, keeping its shape.
        titleIcon.setColorFilter(homeIconColor, homeIconMode);

        // Hidden until loadFinished finds at least one welcome.
        mNewsWindow.setVisibility(View.GONE);



        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running loadFinished on every resume restarts the fade-in and the rotation.
        loadFinished();

        Log.e(TAG, "Resuming...");

        MainActivity.TheMainActivity.sendViewItemAnalytics("Home Page", null);

    }


    // implements DataSetNotifier
    @Override
    public void dataSetChanged(String table) {
        Log.e(TAG, "Data set has been changed:" + table);
        // Only changes to the welcomes table reload the news window; other tables are just logged.
        if ("welcomes".equals(table)) {
            loadFinished();
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "Welcome page destroy.");
        super.onDestroy();
        // Stops further timer ticks once the fragment is gone.
        if (mWelcomeTimer != null) {
            mWelcomeTimer.cancel();
        }
    }


    /**
     * Shows a welcome at once, fades the window in from alpha 0 to 1 over 1000 ms and collapses
     * the body. Any earlier timer is cancelled first, so a resume followed by a data change never
     * leaves two timers running. With three welcomes the timer first fires with no delay, then
     * every 12 * 1000 = 12000 ms. With one welcome no timer is made.
     */
    private void loadFinished() {
        int num = DataVault.numWelcomes();
        // bind a timer (only if there are news items)
        if (num > 0) {

            this.nextWelcome();

            mNewsWindow.setAlpha(0f);
            mNewsWindow.setVisibility(View.VISIBLE);

            // Each reload starts collapsed, matching the GONE test in onClick.
            mText.setVisibility(View.GONE);

            mTitleBar.setOnClickListener(this);
            final int duration = 1000;

            // setListener(null) clears any listener left on the view's animator by an earlier
            // animation.
            mNewsWindow.animate()
                    .alpha(1f)
                    .setDuration(duration)
                    .setListener(null);

            if (mWelcomeTimer != null) {
                mWelcomeTimer.cancel();
            }
            // A single welcome needs no rotation.
            if (num > 1) {
                mWelcomeTimer = new Timer();
                mWelcomeTimer.schedule(new AdTask(loadNextWelcome), 0, WELCOME_DELAY_SECONDS * 1000);
            }
        } else {
            // No welcomes: the window stays hidden.
            mNewsWindow.setVisibility(View.GONE);
        }
    }

    // shows the next welcome each time the timer task fires
    private Handler loadNextWelcome = new Handler() {
        // nextWelcome changes views, so the timer task reaches it through this Handler instead of
        // calling it from the timer thread.
        @Override
        public void handleMessage(Message msg) {
            nextWelcome();
        }
    };


    @Override
    public void onClick(View v) {
        // Views are compared by identity to tell the title bar from the logo.
        if (v == mTitleBar) {
            final int homeIconColor = getResources().getColor(R.color.welcome_icon_color);
            PorterDuff.Mode homeIconMode = PorterDuff.Mode.SRC_ATOP;

            // toggle the news text
            if (mText.getVisibility() == View.GONE) {
                mText.setVisibility(View.VISIBLE);

                Drawable titleIcon = getResources().getDrawable(R.drawable.ic_action_next_story);
                titleIcon.setColorFilter(homeIconColor, homeIconMode);
                mTitleBarIcon.setImageDrawable(titleIcon);

            } else {
                mText.setVisibility(View.GONE);

                Drawable titleIcon = getResources().getDrawable(R.drawable.ic_action_prev_story);
                titleIcon.setColorFilter(homeIconColor, homeIconMode);
                mTitleBarIcon.setImageDrawable(titleIcon);
            }
        } else if (v == mLogo) {
            // Reachable only when autoLaunch is nonzero, because only then is the logo listener
            // set.
            MainActivity.TheMainActivity.launchByID(autoLaunch);
        }
    }

    private void nextWelcome() {

        // The timer can fire after the fragment is detached, and getResources below would then
        // throw, so nothing is done unless the fragment is added.
        if (isAdded()) {
            Welcome w = DataVault.getNextWelcome();
            if (w != null) {
                if (mTitle != null) {
                    String s = w.getTitle();
                    // A null, empty or literal "null" title falls back to a default heading before
                    // translation.
                    if (s == null || s.length() == 0 || s.equals("null")) {
                        s = "News & Happenings";
                    }
                    mTitle.setText(DataVault.translateString(s));
                }

                if (mText != null) {
                    String s = Utils.prepWebViewHTML(w.getBody());
                    // The charset is given inside the MIME type, and encoding is left null.
                    mText.loadData(s, "text/html; charset=utf-8", null);

                    // reset the minimum font size from resources
                    final WebSettings webSettings = mText.getSettings();
                    Resources res = getResources();
                    // The minimum font size comes from an integer resource and is applied again
                    // after each load.
                    final int fontsize = res.getInteger(R.integer.minimim_webview_font);
                    Log.e(TAG, "WV size:" + fontsize);
                    webSettings.setMinimumFontSize(fontsize);
                }
            }
        }
    }

}
