/*
 * Renders one screen record as HTML in a WebView. onCreate looks up the screen by its id argument
 * and sets the title. onCreateView turns on JavaScript and zoom, builds the page with createHtml,
 * and registers MyJavascriptInterface as "interface" so page script can open child screens.
 * createHtml fills a raw HTML template with the screen's colours, font sizes from the "font_size"
 * preference (default 16), title, body, optional image and child listing. The text button opens
 * TextSizeDialogFragment, and changeBaseTextSize stores the new size and rebuilds the page.
 * linkSelected opens a FormFragment when a Form link is chosen.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.StringUtil;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Form;
import com.lorsalix.android.queeryme.data.Screen;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class InfoScreenFragment extends MetaFragment implements View.OnClickListener, TextSizeInterface, LinkHandler {

    private final String TAG = "ScreensFragment";

    private MainActivity mParent;
    /**
     * Carries JavaScript callbacks, which run on a WebView thread, over to the thread that created
     * this handler.
     */
    private Handler mHandler = new Handler();
    protected WebView mWebView;
    protected Screen screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mParent = (MainActivity) getActivity();
        // Id of the screen record to render.
        int screen_id = getArguments().getInt("screen_id");
        screen = DataVault.getScreen(screen_id);
        setTitle(screen.getTitle());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info_screen, parent, false);
        // the webview for viewing
        mWebView = (WebView) v.findViewById(R.id.screensWebView);
        // JavaScript must be on for page script to call the registered interface.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available without on-screen zoom buttons.
        mWebView.getSettings().setDisplayZoomControls(false);

        // initialize the interface of the screen information
        try {
            // A failure is only logged, so the fragment still returns its view.
            createHtml(screen);
        } catch (Exception e) {
            Log.e(TAG, "error creating html for screen: " + screen.getId(), e);
        }

        // set up click handling with the webview
        MyJavascriptInterface jsInterface = new MyJavascriptInterface();
        // Page script reaches this object under the name "interface".
        mWebView.addJavascriptInterface(jsInterface, "interface");

        // controls to modify
        ImageButton button = (ImageButton) v.findViewById(R.id.textButton);
        button.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Opens the size dialog with the stored size (default 16, the same default createHtml
        // uses). The dialog receives this fragment as its TextSizeInterface so it can call
        // changeBaseTextSize.
        if (v.getId() == R.id.textButton) {
            // get the default text size..
            int fontSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("font_size", 16);

            // create and show a dialog, pass parent and fontSize.
            TextSizeDialogFragment dialogFragment = new TextSizeDialogFragment();
            dialogFragment.myParent = this;
            dialogFragment.currentFontSize = fontSize;
            dialogFragment.show(getFragmentManager(), "TextSizeDialogFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.TheMainActivity.sendViewItemAnalytics("Information Screen", null);
    }

    @Override
    public void changeBaseTextSize(int textSize) {
        Log.e(TAG, "Changing base text size to " + textSize);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("font_size", textSize);
        editor.commit();


        try {
            createHtml(screen);
        } catch (Exception e) {
            Log.e(TAG, "error creating html for screen: " + screen.getId(), e);
        }
    }


    // create the html with injected content from the screen
    private void createHtml(Screen s) throws Exception {
        // sanity check values from screen
        String body = s.getBody();
        // A literal "null" string, for the body and the title, is shown as empty text.
        if (body.equalsIgnoreCase("null")) {
            body = "";
        }

        String title = s.getTitle();
        if (title.equalsIgnoreCase("null")) {
            title = "";
        }

        // get base text size from user settings (default or modified)
        int fontSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("font_size", 16);

        // get template html
        String htmltemplate = StringUtil.loadRawResourceString(getResources(), R.raw.viewscreentemplate);

        // perform replacements in template: colors, fonts, content
        htmltemplate = StringUtil.replaceAll(htmltemplate, "__LINKCOLOR__", Common.ACCENT_COLOR_HEX);
        htmltemplate = StringUtil.replaceAll(htmltemplate, "__BKGCOLOR__", s.getBackgroundColor());
        htmltemplate = StringUtil.replaceAll(htmltemplate, "__TITLECOLOR__", s.getTitleColor());
        htmltemplate = StringUtil.replaceAll(htmltemplate, "__BODYCOLOR__", s.getBodyColor());

        htmltemplate = StringUtil.replaceAll(htmltemplate, "__CHILDBKGCOLOR__", s.getMenuBackgroundColor());
        htmltemplate = StringUtil.replaceAll(htmltemplate, "__CHILDTITLECOLOR__", s.getMenuTitleColor());
        htmltemplate = StringUtil.replaceAll(htmltemplate, "__CHILDSUMMARYCOLOR__", s.getMenuSummaryColor());

        // Sizes are in points, and the title is 8 points larger; a size of 16 gives "16pt" for the
        // body and "24pt" for the title.
        htmltemplate = StringUtil.replaceAll(htmltemplate, "__BASEFONT__", fontSize + "pt");
        // make title size: fontsize +8

        htmltemplate = StringUtil.replaceAll(htmltemplate, "__TITLEFONT__", "" + (fontSize+8) + "pt");

        htmltemplate = StringUtil.replaceAll(htmltemplate, "__TITLE__", title);
        // these probably need to be run through some kind of string cleanup stuff
        htmltemplate = StringUtil.replaceAll(htmltemplate, "__BODY__", body);

        // Without an image, the __IMAGE__ placeholder is left in the template as it is.
        if (s.hasImage()) {
            String imgurl = "http://www.studiolabs.example/apps/" + Common.XML_VERSION + "/images_screenphoto.php?id=" + s.getId();
            htmltemplate = StringUtil.replaceAll(htmltemplate, "__IMAGE__", imgurl);
        }

        // HTML for the child screens comes from the database and fills the __CHILDREN__
        // placeholder.
        String subscreeninfo = Database.loadScreenChildren(mParent, Integer.toString(screen.getId()));
        htmltemplate = StringUtil.replaceAll(htmltemplate, "__CHILDREN__", subscreeninfo);

        // prep undesired links for edge ad...
        String tmp = Utils.prepEdgeHTML(htmltemplate);

        // Load the entire template with data included in the webview
        mWebView.loadDataWithBaseURL(null, tmp, "text/html", "UTF-8", "about:blank");
    }

    /*
    * This is the handler for the interface javascript class for clicks
    */
    final class MyJavascriptInterface {
        MyJavascriptInterface() {
        }

        /**
         * No-op callback that page script may call.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onload() {
        }

        /**
         * Called from page script with the child id as a string. The id is parsed and the screen
         * is loaded inside the posted Runnable, on the handler's thread.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void launchChild(final String childID) {

            mHandler.post(new Runnable() {
                public void run() {
                    // load the selected child screen on the UI thread
                    ScreensLoader.loadScreen(mParent, Integer.parseInt(childID), null);
                }
            });
        }

    }

    /**
     * Implement LinkHandler for native links clicked
     */
    @Override
    public void linkSelected(Object linkedItem) {
        // Only Form items are handled; any other linked item is ignored.
        if (linkedItem instanceof Form) {
            Form f = (Form) linkedItem;

            FormFragment fragment = new FormFragment();
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();

            Bundle args = new Bundle();
            args.putString("title", f.getTitle());
            // The form id goes in as a string under "menuvar1", alongside its title.
            args.putString("menuvar1", "" + f.getId());
            fragment.setArguments(args);

            // Replaces the main content and adds the change to the back stack, so Back returns to
            // this screen.
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack("menu_form")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

}
