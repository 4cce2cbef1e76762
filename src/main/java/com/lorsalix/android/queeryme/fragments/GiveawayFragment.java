/*
 * Shows one giveaway in a WebView, built from a local database row and an HTML template. From
 * there the user can step through a list of giveaway IDs, email or share it, change the text size,
 * open an entry screen or open a rules page. onCreate reads the IDs and the title from the
 * arguments, and onCreateView wires the buttons and the WebView and then calls createHtml.
 * createHtml fills mTitle, mSummary, imageURL and imageCaption, which the share actions and the
 * JavaScript image callback read later. The prev/next menu items and the text-size callback redraw
 * the page by calling createHtml again, and every font size is derived from the "font_size"
 * preference, which defaults to 16.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.StringUtil;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.settings.SettingsFragment;
import com.lorsalix.android.queeryme.ui.ImageZoomDialog;

public class GiveawayFragment extends MetaFragment implements View.OnClickListener, TextSizeInterface {
    private SharedPreferences mPrefs;
    private Database mDb;
	private Activity mParent;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment. The
	 * JavaScript callback uses it to get from a WebView thread back onto that thread.
	 */
	private Handler mHandler = new Handler();
    /**
     * Set by createHtml from the matching row and left null until a row is found. The email and
     * share actions read them.
     */
    private String mTitle, mSummary;
    private int prodID, giveID;
    private WebView mWebView;
    private MyJavascriptInterface mJSInterface;
    /**
     * The ordered giveaway IDs passed in by the list screen. The prev/next items find giveID in
     * this array and move to its neighbour.
     */
    private int[] giveaways;

	protected String TAG = "GiveawayFragment";
	protected GiveawayFragment mContext = this;
	/**
	 * Base image URL for the current product. The template and the zoom dialog each append their
	 * own size parameters to it.
	 */
	private String imageURL = "";
	private String imageCaption = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mParent = getActivity();
		mDb = Database.getSingleton(getActivity().getApplicationContext());
        
		// The fragment must be created with an arguments bundle, or this throws. These keys are
		// the ones GiveawayListFragment.onItemClick fills.
		giveID = getArguments().getInt("giveid");
		prodID = getArguments().getInt("prodid");
		String title = getArguments().getString("title");
		giveaways = getArguments().getIntArray("giveaways");
		// The title is the action bar title of the screen that opened this one, carried over
		// unchanged.
		getActivity().getActionBar().setTitle(title);
        setHasOptionsMenu(true);
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_giveaway, container, false);
		
        mWebView = (WebView) root.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);

		ImageButton emailButton = (ImageButton)root.findViewById(R.id.emailButton);
		emailButton.setOnClickListener(this);

		ImageButton shareButton = (ImageButton)root.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(this);

		ImageButton textButton = (ImageButton)root.findViewById(R.id.textButton);
		textButton.setOnClickListener(this);

		ImageButton cartButton = (ImageButton)root.findViewById(R.id.cartButton);
		cartButton.setOnClickListener(this);

		ImageButton infoButton = (ImageButton)root.findViewById(R.id.infoButton);
		infoButton.setOnClickListener(this);

        
        mJSInterface = new MyJavascriptInterface();
        // Exposes MyJavascriptInterface to page scripts as the global object "interface", so the
        // page can call interface.onPicClick().
        mWebView.addJavascriptInterface(mJSInterface, "interface");

        mWebView.setWebViewClient(new WebViewClient() {
            //The following lines open external links in the default browser program
            // rather than firing up the browser built within the app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL the page tries to open goes this way, so the WebView never leaves the
                // generated page. If no app can take the link, the tap does nothing.
                Uri uri = Uri.parse(url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    GiveawayFragment.this.startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    // no app for this link
                }
                
                //We return true to state that we have handled the link
                return true;
            }
        });
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		
        // First render. A failure is only logged, which leaves the WebView empty.
        try {
	        createHtml(giveID);
        } catch (Exception e) {
            Log.e(TAG, "error creating html for giveaway: " + giveID, e);
        }

        return root;
	}

	public void onResume() {
		super.onResume();

		// Runs on every resume, including each return from the entry or rules screens.
		MainActivity.TheMainActivity.sendViewItemAnalytics("Giveaway", null);
	}
	
    @Override
    public void onClick(View view) {
	    // Email and share build identical text. Only the MIME type differs ("message/rfc822"
	    // limits the chooser to mail apps, "text/plain" admits any text receiver), along with the
	    // chooser title. mTitle and mSummary were already escaped in createHtml and are escaped
	    // again here.
	    if (view.getId() == R.id.emailButton) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, Utils.escapeEdgeHTML(mTitle));
			String emailText = "";
			emailText += DataVault.translateString("I thought you might be interested in the following giveaway from ") + Common.PUBLISHER + ":\n\n";
			emailText += "\"" + Utils.escapeEdgeHTML(mTitle) + "\"\n" 
						+ Utils.escapeEdgeHTML(mSummary) + "\n\n";
			// giveID follows prev/next navigation, so the shared link matches the page on screen.
			emailText += "http://www.giveaway-news.example/?giveaway=" + giveID + "\n\n";
			emailText += DataVault.translateString("To view this giveaway, click the link above or paste it into your browser.");
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
	                
			try {
			   startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
			   Toast.makeText(mParent, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
    	} else if (view.getId() == R.id.shareButton) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, Utils.escapeEdgeHTML(mTitle));
			String emailText = "";
			emailText += DataVault.translateString("I thought you might be interested in the following giveaway from ") + Common.PUBLISHER + ":\n\n";
			emailText += "\"" + Utils.escapeEdgeHTML(mTitle) + "\"\n" 
						+ Utils.escapeEdgeHTML(mSummary) + "\n\n";
			emailText += "http://www.giveaway-news.example/?giveaway=" + giveID + "\n\n";
			emailText += DataVault.translateString("To view this giveaway, click the link above or paste it into your browser.");
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
	                
			try {
			   startActivity(Intent.createChooser(emailIntent, "Share with..."));
			} catch (ActivityNotFoundException ex) {
			}
    	} else if (view.getId() == R.id.textButton) {
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		// The dialog is seeded with the stored size, defaulting to 16. This fragment is the
    		// dialog's TextSizeInterface, whose changeBaseTextSize saves the new size and redraws
    		// the page.
    		int fontSize = settings.getInt("font_size", 16);
	        TextSizeDialogFragment dialog = new TextSizeDialogFragment();
	        dialog.myParent = this;
	        dialog.currentFontSize = fontSize;
	        dialog.show(getFragmentManager(), "TextSizeDialogFragment");
    	} else if (view.getId() == R.id.cartButton) {
    		Log.e(TAG, "Cart button pressed...");
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		settings.getLong("EdgeAccountUserId", -1);
    		
			// The entry screen replaces this one in content_frame and goes on the back stack, so
			// Back returns here.
			GiveawayEntryFragment fragment = new GiveawayEntryFragment();
	
			Bundle args = new Bundle();
			args.putInt("giveid", giveID);
			fragment.setArguments(args);
			
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    	} else if (view.getId() == R.id.infoButton) {
			FragmentManager fm = getFragmentManager();
			HTMLViewFragment fragment = new HTMLViewFragment();
	
			Bundle args = new Bundle();

			//load the rules text and fill in its placeholders
            String contents = SettingsFragment.readTextFile(getActivity(), R.raw.giveawayrules);
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		int fontSize = settings.getInt("font_size", 16);
            contents = contents.replace("__PARTNER__", Common.PUBLISHER + "");
            contents = contents.replace("__APPLICATION__", Common.APPLICATION + "");
            // All sizes derive from the base size. With the default 16, the title is 24, the
            // header 18 and the body 16.
            contents = contents.replace("__TITLE_FONT_SIZE__", (fontSize + 8) + "");
            contents = contents.replace("__BODY_FONT_SIZE__", fontSize + "");
            contents = contents.replace("__HEADER_FONT_SIZE__", (fontSize + 2) + "");

			args.putString("content", contents);
			args.putString("title", "Promotion Rules");
			fragment.setArguments(args);
	
			fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("html").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    	}
    }

	@Override
	public void changeBaseTextSize(int fontSize) {
		// The size is saved before createHtml runs, because createHtml reads font_size from the
		// preferences rather than taking it as a parameter.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("font_size", fontSize);
		ed.commit();
		try {
	        createHtml(giveID);
        } catch (Exception e) {
            Log.e(TAG, "error creating html for giveaway: " + giveID, e);
        }
	}
	
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.news_article_menu, menu);
		//Tint the next and previous buttons
		int normalColor = getResources().getColor(R.color.action_bar_icons);
		// SRC_ATOP keeps each icon's alpha shape and paints its visible pixels in the action bar
		// icon colour. The menu must contain both items, or findItem returns null.
		PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
		MenuItem mi = menu.findItem(R.id.action_next_story);
		Drawable icon = mi.getIcon();
		icon.setColorFilter(normalColor, mode);
		mi = menu.findItem(R.id.action_prev_story);
		icon = mi.getIcon();
		icon.setColorFilter(normalColor, mode);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_prev_story) {
			//First, determine the previous giveaway ID in the list.
			int prevLink = -1;
			// Linear search for the current ID. If it is first or not in the array, prevLink stays
			// -1 and nothing reloads. For example, with {30,20,10} and giveID 20, it loads 30.
			// Because -1 is the "none" marker, a real ID of -1 could not be stepped to.
			for (int i = 0; i < giveaways.length; i++) {
				if (giveaways[i] == giveID) {
					if (i > 0)
						prevLink = giveaways[i-1];
					break;
				}
			}
			//If previous giveaway is valid, load it
			if (prevLink != -1) {
				// giveID is updated before rendering, so later steps and shares use the new ID.
				// createHtml then resets it from the row.
				giveID = prevLink;
		        try {
			        createHtml(prevLink);
		        } catch (Exception e) {
		            Log.e(TAG, "error creating html for giveaway: " + prevLink, e);
		        }
			}
			// The item is consumed even at the start of the list, when nothing changes.
			return true;
		}
		if (item.getItemId() == R.id.action_next_story) {
            //First, determine the next giveaway ID in the list.
			int nextStory = -1;
			for (int i = 0; i < giveaways.length; i++) {
				if (giveaways[i] == giveID) {
					// True only when i is not the last index. With {30,20,10} and giveID 10, i is
					// 2 and length-2 is 1, so nextStory stays -1.
					if (i <= giveaways.length - 2)
						nextStory = giveaways[i+1];
					break;
				}
			}
			//If next giveaway is valid, load it
			if (nextStory != -1) {
				giveID = nextStory;
		        try {
			        createHtml(nextStory);
		        } catch (Exception e) {
		            Log.e(TAG, "error creating html for giveaway: " + nextStory, e);
		        }
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}    

	private void createHtml(int giveid) throws Exception {
        // Fetches a single Giveaway row by _id using a bound argument. The indexes read below
        // follow this projection: 1 flightBegin, 2 flightEnd, 8 name, 9 offer, 10 productID, 11
        // synopsis, 12 imageCaption.
        Cursor c = mDb.mDb.query("Giveaway", new String[] {"_id", "flightBegin", "flightEnd", "categoryID", "cityID", "imageURL", "link", "localOffer", "name", "offer", "productID", "synopsis", "imageCaption"}, "_id=?", new String[] {String.valueOf(giveid)}, null, null, null);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int fontSize = settings.getInt("font_size", 16);

        try {
        	// If no row matches, the fields and the page keep their previous values and no error
        	// is raised.
        	if (c.moveToFirst()) {
        		String begin = Utils.cleanupTextField(c.getString(1));
        		String end = Utils.cleanupTextField(c.getString(2));
        		int pid = c.getInt(10);
				// The image address is built from productID rather than from the stored imageURL
				// column.
				imageURL = "http://www.image-host.example/display/viewimage_giveaway.php?id=" + pid;
				imageCaption = Utils.cleanupTextField(c.getString(12));
       		    mTitle = Utils.escapeEdgeHTML(c.getString(8));
        		giveID = c.getInt(0);
        		prodID = c.getInt(10);
        	    mSummary = Utils.escapeEdgeHTML(c.getString(11));
       		    String htmlcontent = Utils.prepWebViewHTML(Utils.escapeEdgeHTML(c.getString(9)));

            	String template = StringUtil.loadRawResourceString(getResources(), R.raw.viewgiveawaytemplate);
            	// With the default base of 16, the headline is 24pt, the credentials 12pt and the
            	// body 16pt.
            	template = StringUtil.replaceAll(template, "__HEADLINE-PT__", (fontSize + 8) + "");
            	template = StringUtil.replaceAll(template, "__CREDENTIALS-PT__", (fontSize - 4) + "");
            	template = StringUtil.replaceAll(template, "__BODY-PT__", fontSize + "");
            	// Screens whose smallest width is 600dp or more get a 300px image. Narrower
            	// screens get 200px, and the "br-smallscreen" marker is rewritten to "br".
            	if (Utils.getSmallestScreenWidthDp(mContext.getActivity()) >= 600) {
	            	template = StringUtil.replaceAll(template, "__IMAGE__", imageURL + "&maxwidth=300");
            	} else {
	            	template = StringUtil.replaceAll(template, "__IMAGE__", imageURL + "&maxwidth=200");
	            	template = StringUtil.replaceAll(template, "br-smallscreen", "br");
            	}
            	template = StringUtil.replaceAll(template, "__LINKCOLOR__", Common.ACCENT_COLOR_HEX);
            	template = StringUtil.replaceAll(template, "__TITLE__", mTitle);
            	template = StringUtil.replaceAll(template, "__BEGIN__", "Contest begins: " + begin);
            	template = StringUtil.replaceAll(template, "__END__", "Contest ends: " + end);
            	// The body goes in after every other placeholder, so tokens that happen to appear
            	// in the offer text are left as written.
            	template = StringUtil.replaceAll(template, "__BODY__", htmlcontent);
            	// Applied to the assembled page, on top of the per-field escaping done above.
            	template = Utils.escapeEdgeHTML(template);
            	
                // A page loaded from data this way does not pass through shouldOverrideUrlLoading;
                // only later link taps do.
                mWebView.loadDataWithBaseURL(null, template, "text/html", "UTF-8", "about:blank");
        	}
        } finally {
            // The cursor is closed even when a later step throws. The exception still reaches the
            // caller, which logs it.
            c.close();
        }
    }

    /** Our JavaScript Interface method class. */
    final class MyJavascriptInterface {
        @JavascriptInterface
        public void onPicClick() {
          // JavascriptInterface methods are called on a WebView thread, not the UI thread, so the
          // dialog is built inside a Runnable posted to mHandler.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
				ImageZoomDialog imageDialog = new ImageZoomDialog(mParent);
				// imageURL and imageCaption are read at tap time, so the dialog shows the giveaway
				// currently rendered.
				String url = imageURL + "&maxwidth=640&maxheight=640";
				imageDialog.setImageURL(url);
				imageDialog.setText(imageCaption);
				imageDialog.show();
            }
          });
        }
    }
}
