/*
 * Shows a menu screen: a header with the screen's colours, an optional HTML body and an optional
 * image, followed by a list of child screens from the local database. onCreate reads "screen_id"
 * and sets the action bar title. onCreateView turns the Screen's colour strings into ints with
 * processColor, builds the header and binds a cursor of child screens to the inner adapter, which
 * reads the menu colour fields. Tapping a row moves the cursor past the header and loads that
 * child through ScreensLoader.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Screen;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class MenuScreenFragment extends AdFragment implements AdapterView.OnItemClickListener {
    private final String TAG = "MenuScreenFragment";
    private Activity     mParent;
    private String       mTitle;
    private int          mScreenID;
    private Database     mDb;
    /**
     * Cursor over the child rows (_id, title, summary), shared by mAdapter and onItemClick.
     */
    private Cursor       mCursor;

    /**
     * Defaults until onCreateView replaces them with the screen's parsed colours; the adapter
     * reads the three menu colours when it binds rows.
     */
    private int          colorBkg           = Color.WHITE;
    private int          colorTitle         = Color.BLACK;
    private int          colorBody          = Color.BLACK;
    private int          colorMenuBkg       = Color.BLACK;
    private int          colorMenuTitle     = Color.WHITE;
    private int          colorMenuBody      = Color.WHITE;

    private ListView     mList;
    private ImageView    mImage;

    private MenuScreenAdapter mAdapter;

    public MenuScreenFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParent = getActivity();

        mScreenID = getArguments().getInt("screen_id");
        mDb = Database.getSingleton(getActivity().getApplicationContext());

        mTitle = Utils.escapeEdgeHTML(Utils.cleanupTextField(mDb.translateScreen(mParent, mScreenID).get("title")));

        // A title that is null, empty or the literal text "null" counts as missing, and the
        // "title" argument is used instead when present.
        if ((mTitle != null) && (mTitle.length() > 0) && !mTitle.equalsIgnoreCase("null")) {
            getActivity().getActionBar().setTitle(mTitle);
        } else {
            String title = getArguments().getString("title");
            if (title != null) {
                getActivity().getActionBar().setTitle(title);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_screen, parent, false);

        mList = (ListView) v.findViewById(R.id.menu_list);

        initAds((RelativeLayout) v.findViewById(R.id.menuAd));

        Screen screen = DataVault.getScreen(mScreenID);

        colorMenuBkg = processColor(screen.getMenuBackgroundColor());
        colorMenuTitle = processColor(screen.getMenuTitleColor());
        colorMenuBody = processColor(screen.getMenuSummaryColor());

        colorBkg = processColor(screen.getBackgroundColor());
        colorTitle = processColor(screen.getTitleColor());
        colorBody = processColor(screen.getBodyColor());

        View header = inflater.inflate(R.layout.screens_menu_header, null, false);

        LinearLayout bg = (LinearLayout) header.findViewById(R.id.background);
        bg.setBackgroundColor(colorBkg);

        WebView wv = (WebView) header.findViewById(R.id.description);

        if (wv != null) {
            String s = screen.getBody();

            // A body that is null, empty or the text "null" hides the web view.
            if ((s == null) || (s.length() == 0) || s.equals("null")) {
                wv.setVisibility(View.GONE);
            } else {
                s = Utils.prepWebViewHTML(s);

                wv.setBackgroundColor(colorBkg);

                // Uses the raw body colour string after a '#', whereas the text views get the
                // parsed colour.
                s = "<font color=\"#" + screen.getBodyColor() + "\">" + s + "</font>";

                wv.loadData(s, "text/html; charset=utf-8", null);
            }
        }

        // Added as a non-selectable header, so the first child row is at list position 1, which
        // onItemClick relies on.
        mList.addHeaderView(header, null, false);

        int w = v.getWidth();
        mImage = (ImageView) header.findViewById(R.id.imageView);

        if (screen.hasImage()) {
            String url = "http://images.example/display/viewimage_screen.php?id=" + mScreenID + "&maxwidth=" + w;
            Glide.with(mParent).load(url).into(mImage);
        }

        // Dividers use the menu summary colour and are 1 pixel high.
        mList.setDivider(new ColorDrawable(colorMenuBody));
        mList.setDividerHeight(1);
        // The children come back in their displayOrder under this parent.
        String query = "SELECT _id, title, summary FROM Screens WHERE _id IN (SELECT childID FROM ScreenChildren WHERE parentID=?) ORDER BY (SELECT displayOrder FROM ScreenChildren WHERE parentID=? AND childID=Screens._id)";
        // Both placeholders get the screen id: once to pick the children and once to look up each
        // child's displayOrder under this parent.
        mCursor = mDb.mDb.rawQuery(query, new String[] { "" + mScreenID, "" + mScreenID });
        mAdapter = new MenuScreenAdapter(mParent, mCursor);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        return v;
    }

    /**
     * Accepts colours with or without a leading '#', so "FF0000" and "#FF0000" both give red;
     * null, empty or unparsable strings give white.
     */
    public int processColor(String s) {
        int color = Color.WHITE;

        if ((s == null) || (s.length() == 0)) {
            color = Color.WHITE;
        } else {
            if (s.startsWith("#")) {
                s = s.substring(1);
            }

            try {
                color = Color.parseColor("#" + s);
            } catch (Exception e) {
                Log.e(TAG, "Error converting color " + s + ", using white.");
                color = Color.WHITE;
            }
        }

        return color;
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.TheMainActivity.sendViewItemAnalytics("Menu Screen", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list header.
        mCursor.moveToPosition(position - 1);

        // The chosen child's _id becomes the next screen to load.
        int newID = mCursor.getInt(mCursor.getColumnIndex("_id"));
        ScreensLoader.loadScreen(mParent, newID, null);
    }

    /**
     * Binds each child row with the fragment's menu colours.
     */
    private class MenuScreenAdapter extends CursorAdapter {
        private Context  context;
        private String[] values;
        private int      screenID;

        public MenuScreenAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.screens_menu_item, parent, false);

            return v;
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            RelativeLayout bg = (RelativeLayout) v.findViewById(R.id.background);
            bg.setBackgroundColor(colorMenuBkg);

            TextView title = (TextView) v.findViewById(R.id.title);

            String s = c.getString(c.getColumnIndex("title"));
            // Each branch sets the visibility both ways, because recycled rows may already have
            // had a text view hidden.
            if ((s == null) || (s.length() == 0) || s.equals("null")) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(Utils.escapeEdgeHTML(s));
            }
            title.setTextColor(colorMenuTitle);

            TextView desc = (TextView) v.findViewById(R.id.description);
            s = c.getString(c.getColumnIndex("summary"));

            if ((s == null) || (s.length() == 0) || s.equals("null")) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(Utils.escapeEdgeHTML(s));
            }
            desc.setTextColor(colorMenuBody);

            ImageView disclosure = (ImageView) v.findViewById(R.id.nav_disclosure);

            Drawable d = disclosure.getDrawable();

            // SRC_ATOP keeps the disclosure arrow's shape and paints it in the summary colour.
            if (d != null) {
                PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
                d.setColorFilter(colorMenuBody, mode);
            }
        }

    }
}
