/*
 * Shows one blog entry from the local database in a WebView by filling a raw HTML template with
 * the entry's fields, its translated title and body, its stored comments, and text sizes derived
 * from the saved font size. onCreate reads the entry id, the optional ordered id array and the
 * title from the arguments. onCreateView wires the buttons and the JavaScript bridge, starts a
 * BlogsDetailImage load on Utils.mThreadPool, and renders the page through createHtml. The
 * previous and next menu items, and a size change arriving through changeBaseTextSize, each rerun
 * createHtml. createHtml also refreshes mTitle, mSummary and mBlogID, which the email and share
 * buttons read.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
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
import com.lorsalix.android.queeryme.screens.BlogsDetailImage;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageEnlargeView;

import java.util.Map;

/**
 * Implements TextSizeInterface so that TextSizeDialogFragment can call back into
 * changeBaseTextSize with the size the user picked.
 */
public class BlogArticleFragment extends MetaFragment implements View.OnClickListener, TextSizeInterface
{

	/**
	 * A new loader replaces this one on each previous or next move, so onPicClick reads whichever
	 * loader was started most recently.
	 */
	private BlogsDetailImage mBlogDetailLoader;
	private ImageEnlargeView mEnlargeView;
	private WebView mWebView;
	private MyJavascriptInterface mJSInterface;
	private SharedPreferences mPrefs;
	private Activity mParent;
	private Handler mHandler = new Handler();
	/**
	 * Ordered entry ids from the "blogs" argument. When the argument is null, the previous and
	 * next items do nothing and onOptionsItemSelected returns false.
	 */
	private int [] blogs;
	private Database mDb;
	protected String TAG = "BlogArticleFragment";
	/**
	 * Always this fragment; used to reach the hosting activity from inner code.
	 */
	protected BlogArticleFragment mContext = this;
	/**
	 * Id of the entry on screen; changed by previous and next, and passed to createHtml.
	 */
	private int blogID;
	/**
	 * These four fields are filled by createHtml from the current row and stay null until a row
	 * has been rendered; the email and share handlers read them.
	 */
	private String mSummary;
	private String mBlogID;
	private String mTitle;
	private String mLink;

	/**
	 * Exposed to page script under the name "interface" by onCreateView, so script in the loaded
	 * page can call onPicClick.
	 */
	final class MyJavascriptInterface {

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void onPicClick()
		{
			// There is nothing to enlarge until the background loader has set mImageBmp.
			if (mBlogDetailLoader.mImageBmp == null)
				return;

			// JavascriptInterface calls arrive off the UI thread, so the view work is posted to
			// the Handler created along with this fragment.
			mHandler.post(new Runnable() {

				public void run()
				{
					mEnlargeView.setImageBitmap(mBlogDetailLoader.mImageBmp);
					// setup caption
					StringBuilder captionBuilder = new StringBuilder();
					// A literal "null" string counts as missing. For example, caption "Bridge" and
					// source "Staff" give "Bridge  <font size="4"><i>Staff</i></font>".
					if ((mBlogDetailLoader.mImageCaption != null) && !mBlogDetailLoader.mImageCaption.equals("null")) {
						captionBuilder.append(mBlogDetailLoader.mImageCaption);
						captionBuilder.append("  ");
					}

					if ((mBlogDetailLoader.mImageSource != null) && !mBlogDetailLoader.mImageSource.equals("null")) {
						captionBuilder.append("<font size=\"4\"><i>");
						captionBuilder.append(mBlogDetailLoader.mImageSource);
						captionBuilder.append("</i></font>");
					}

					// Html.fromHtml turns the font and italic tags into styled text; with neither
					// field set, the caption is empty.
					mEnlargeView.setText(Html.fromHtml(captionBuilder.toString()));
					mEnlargeView.show();
				}
			});
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mParent = getActivity();
		
		// Shared Database instance; createHtml queries its mDb handle for the Blog and Blogger
		// tables.
		mDb = Database.getSingleton(getActivity().getApplicationContext());
		
		// Arguments must be present. A missing "blogid" reads as 0, and a missing "blogs" array
		// only turns off previous and next.
		blogID = getArguments().getInt("blogid");
		String title = getArguments().getString("title");
		blogs = getArguments().getIntArray("blogs");

		// Initial title from the arguments; createHtml replaces it with the translated title once
		// a row is found.
		getActivity().getActionBar().setTitle(title);
		mEnlargeView = new ImageEnlargeView(getActivity());
        // Required for onCreateOptionsMenu to be called and add the previous and next items.
        setHasOptionsMenu(true);
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_blog_article, parent, false);

		mWebView = (WebView) v.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		ImageButton mEmailButton = (ImageButton)v.findViewById(R.id.emailButton);
		mEmailButton.setOnClickListener(this);
		
		ImageButton mTextButton = (ImageButton)v.findViewById(R.id.textButton);
		mTextButton.setOnClickListener(this);

		ImageButton shareButton = (ImageButton)v.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(this);

		
		mJSInterface = new MyJavascriptInterface();
		// Registered before any page is loaded, so the first rendered page can already reach the
		// "interface" object.
		mWebView.addJavascriptInterface(mJSInterface, "interface");

		// Every link the page tries to open is handed to an outside app through ACTION_VIEW.
		// Returning true keeps the WebView from navigating, even when no app handles the link.
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try
				{
					startActivity(i);
				} catch (ActivityNotFoundException ex)
				{
					// no app for this link
				}

				return true;
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		
        // The image loads on the shared thread pool while createHtml renders the text
        // synchronously; only onPicClick needs the image later.
        mBlogDetailLoader = new BlogsDetailImage(String.valueOf(blogID), Common.APPLICATION_ID, Common.XML_VERSION);
        Utils.mThreadPool.execute(mBlogDetailLoader);
		
        try
        {
        	// A rendering failure is logged and the view is still returned, leaving the WebView
        	// empty.
        	createHtml(blogID);
        } catch (Exception ex)
        {
        	Log.e(TAG,"error creating html for blog: " + blogID,ex);
        }

		return v;
	}
	

	  @Override
	  public void onResume() {
	    super.onResume();
	    MainActivity.TheMainActivity.sendViewItemAnalytics("Blog Article",null);	

	  }
	
	@Override
	public void onClick(View v)
	{
		// Email and share build the same body from mTitle, mSummary and mBlogID. They differ only
		// in MIME type and chooser title, and only email shows a toast when no app can take the
		// intent.
		if (v.getId() == R.id.emailButton) {
			Intent i = new Intent(Intent.ACTION_SEND);

			// message/rfc822 limits the chooser to apps that handle mail.
			i.setType("message/rfc822");

			i.putExtra(Intent.EXTRA_SUBJECT, Utils.escapeEdgeHTML(mTitle));

			String body = DataVault.translateString("I thought you might be interested in the following story from ");
			body+= Common.APPLICATION + ":\n\n";
			
			body+='"'+Utils.escapeEdgeHTML(mTitle)+'"'+"\n"+Utils.escapeEdgeHTML(mSummary)+"\n\n";
			// The story link is the site address with the row _id as its query string.
			body+= "http://www.news-site.example/?" + mBlogID + "\n\n";
			body+= DataVault.translateString("To view this story, click the link above or paste it into your browser.");
			
			i.putExtra(Intent.EXTRA_TEXT, body);
			try
			{
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (android.content.ActivityNotFoundException ex)
			{
				Toast.makeText(mParent, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.shareButton)
		{
			Intent i = new Intent(Intent.ACTION_SEND);

			i.setType("text/plain");

			i.putExtra(Intent.EXTRA_SUBJECT, Utils.escapeEdgeHTML(mTitle));

			String body = DataVault.translateString("I thought you might be interested in the following story from ");
			body+= Common.APPLICATION + ":\n\n";
			
			body+='"'+Utils.escapeEdgeHTML(mTitle)+'"'+"\n"+Utils.escapeEdgeHTML(mSummary)+"\n\n";
			body+= "http://www.news-site.example/?" + mBlogID + "\n\n";
			body+= DataVault.translateString("To view this story, click the link above or paste it into your browser.");
			
			
			i.putExtra(Intent.EXTRA_TEXT, body);
			try
			{
				startActivity(Intent.createChooser(i, "Share with..."));
			} catch (android.content.ActivityNotFoundException ex)
			{
				// nothing to do
			}
		}

		else if (v.getId() == R.id.textButton)
		{
			// The stored size (default 16) preselects the dialog, and the dialog reports the new
			// size back through myParent.
			SharedPreferences mPrefs =  PreferenceManager.getDefaultSharedPreferences(getActivity());
			int mTextSize = mPrefs.getInt("font_size",16);
			
		    TextSizeDialogFragment dialog = new TextSizeDialogFragment();
			dialog.myParent = this;
			dialog.currentFontSize = mTextSize;
		    // Shown through MainActivity's support fragment manager, reached through its static
		    // instance.
		    dialog.show(MainActivity.TheMainActivity.getSupportFragmentManager(), "TextSizeDialogFragment");
		    
		}
	}
	
	  @Override
	  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.blog_article_menu, menu);
	    
	    // Both arrow icons get the same colour; SRC_ATOP keeps each icon's shape and replaces its
	    // colour.
	    int iconColor = getResources().getColor(R.color.action_bar_icons);
        PorterDuff.Mode mode= PorterDuff.Mode.SRC_ATOP;

	    MenuItem next = menu.findItem(R.id.action_next_blog);
	    Drawable icon = next.getIcon();

	    icon.setColorFilter(iconColor,mode);

        icon = menu.findItem(R.id.action_prev_blog).getIcon();
        icon.setColorFilter(iconColor, mode);

	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {

	    boolean finished = false;

	    // Previous takes the id before blogID in the array. For example, blogs {7, 9, 12} with
	    // blogID 9 gives 7. At index 0, or when blogID is absent, next stays -1 and nothing
	    // changes, but the item still counts as handled.
	    if (item.getItemId() == R.id.action_prev_blog) {

	    	if (blogs != null)
	    	{
	    		int next = -1;
	    		for (int i=0;i<blogs.length;i++)
	    		{
	    			if (blogs[i] == blogID)
	    			{
	    				if (i>0)
	    					next = blogs[i-1];
	    				break;
	    			}
	    		}
	    		
	    		if (next != -1)
	    		{
	    			blogID = next;
	    	        // A fresh loader is started so that onPicClick shows the new entry's image
	    	        // rather than the old one.
	    	        mBlogDetailLoader = new BlogsDetailImage(String.valueOf(blogID), Common.APPLICATION_ID,
	                        Common.XML_VERSION);
	                Utils.mThreadPool.execute(mBlogDetailLoader);

	    	        try
	    	        {
	    	        	createHtml(blogID);
	    	        } catch (Exception ex)
	    	        {
	    	        	Log.e(TAG,"error creating html for story: " + blogID,ex);
	    	        }
	    		}
	    		return true;
	    	}
	    	
	    } else if  (item.getItemId() == R.id.action_next_blog) {
	    	
	    	if (blogs != null)
	    	{
	    		int next = -1;
	    		for (int i=0;i<blogs.length;i++)
	    		{
	    			if (blogs[i] == blogID)
	    			{
	    				// This test means index i is not the last one. With {7, 9, 12}, blogID 9
	    				// moves to 12, and blogID 12 stays where it is.
	    				if (i<= blogs.length-2)
	    					next = blogs[i+1];
	    				break;
	    			}
	    		}
	    		
	    		if (next != -1)
	    		{
	    			blogID = next;
	    	        mBlogDetailLoader = new BlogsDetailImage(String.valueOf(blogID), Common.APPLICATION_ID,
	                        Common.XML_VERSION);
	                Utils.mThreadPool.execute(mBlogDetailLoader);

	    	        try
	    	        {
	    	        	createHtml(blogID);
	    	        } catch (Exception ex)
	    	        {
	    	        	Log.e(TAG,"error creating html for story: " + blogID,ex);
	    	        }
	    		}
	    		return true;
	    	}
	    	
	    } else {
	      // Items other than previous and next go to the superclass.
	      finished = super.onOptionsItemSelected(item);
	    }

	    return finished;
		
	  }
	  
	  @Override
	  public void changeBaseTextSize(int size)
	  {
		// Saves the chosen size under "font_size" and then re-renders; createHtml reads the value
		// back to rescale the whole page.
		SharedPreferences mPrefs =  PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("font_size", size);
		editor.commit();
        try
        {
        	createHtml(blogID);
        } catch (Exception ex)
        {
        	Log.e(TAG,"error creating html for story: " + blogID,ex);
        }

	  }
	  /**
	   * Reads one Blog row by _id, fills the viewblogtemplate raw resource by placeholder
	   * substitution, and loads the result. An id with no row leaves the page, the title and the
	   * fields as they were.
	   */
	  private void createHtml(int blogid) throws Exception 
	  {
	        Cursor c = mDb.mDb.query("Blog", 
	        		new String [] {
	        			"author", "credential", "pubDate", "image", "link", "_id", "bloggerID", "summary"},
	        		"_id=?" , 
	        		new String [] { String.valueOf(blogid) }, 
	        		null, null, null);

	        SharedPreferences mPrefs =  PreferenceManager.getDefaultSharedPreferences(getActivity());
			// All sizes derive from this base. With the default 16, the headline is 24, the
			// credentials 12 and the body 16.
			int mTextSize = mPrefs.getInt("font_size",16);

	        try
	        {
	            if (c.moveToFirst()) 
	            {
	            	String author = Utils.cleanupTextField(c.getString(0));
	            	String credential = Utils.cleanupTextField(c.getString(1));
	            	String pubdate = Utils.cleanupTextField(c.getString(2));
	            	String image = Utils.cleanupTextField(c.getString(3));
	            	mLink = Utils.cleanupTextField(c.getString(4));
	            	mBlogID = c.getString(5);
	              	mSummary = c.getString(7);
	            	mSummary = Utils.escapeEdgeHTML(mSummary);
	            	
	            	// An empty author falls back to the name in the Blogger table found by the
	            	// row's bloggerID; if that finds nothing, author keeps its value.
	            	if ((author == null) || author.length() == 0)
	            	{
	            		// look up blogger
	            		String bloggerid = c.getString(6);
	            		 Cursor c2 = mDb.mDb.query("Blogger", 
	 	 	 	        		new String [] {	"name"},
	 	 	 	        		"_id=?" , 
	 	 	 	        		new String [] { bloggerid }, 
	 	 	 	        		null, null, null);
	 	 	 	        
	 	 	 	        if (c2.moveToFirst())
	 	 	 	        	author = Utils.cleanupTextField(c2.getString(0));
	 	 	 	        c2.close();
	            	}

	                // Title and body come from Database.translateBlog rather than from the Blog
	                // row itself.
	                Map<String, String> resultList = mDb.translateBlog(mContext.getActivity(), blogID);
	                mTitle = Utils.cleanupTextField(resultList.get("title"));
	            	String body = Utils.cleanupTextField(resultList.get("body"));


					// Each non-empty line gets a trailing break, and the author also gets the
					// translated "by", so "Ann" becomes "by Ann<br />".
					if (!author.equals(""))
						author = DataVault.translateString("by") + " "+ author + "<br />";
					if (!credential.equals(""))
						credential+="<br />";
	                String htmltemplate = StringUtil.loadRawResourceString(getResources(),R.raw.viewblogtemplate);
	                htmltemplate = StringUtil.replaceAll(htmltemplate, "__HEADLINE-PT__", ""+(mTextSize + 8));
	                htmltemplate = StringUtil.replaceAll(htmltemplate, "__CREDENTIALS-PT__", "" + (mTextSize - 4));
	                htmltemplate = StringUtil.replaceAll(htmltemplate, "__BODY-PT__", ""+mTextSize);


	                // A smallest width of 600dp or more appends maxwidth=300 to the image URL.
	                // Smaller screens use 200 and also rewrite br-smallscreen markers to br.
	                if (Utils.getSmallestScreenWidthDp(mContext.getActivity()) >= 600)	// tablet 
	                    htmltemplate = StringUtil.replaceAll(htmltemplate, "__IMAGE__", image+"&maxwidth=300");
	                else
	                {
	                    htmltemplate = StringUtil.replaceAll(htmltemplate, "__IMAGE__", image+"&maxwidth=200");
	                    htmltemplate = StringUtil.replaceAll(htmltemplate,"br-smallscreen", "br");
	                }

	                htmltemplate = StringUtil.replaceAll(htmltemplate, "__LINKCOLOR__",Common.ACCENT_COLOR_HEX);
	                // fill in the template and display:
	                
	                htmltemplate = StringUtil.replaceAll(htmltemplate, "__TITLE__", mTitle );
	                htmltemplate = StringUtil.replaceAll(htmltemplate, "__AUTHOR__", (""+author));
	                htmltemplate = StringUtil.replaceAll(htmltemplate, "__CREDENTIAL__", credential);
	                htmltemplate = StringUtil.replaceAll(htmltemplate, "__PUBDATE__", pubdate);
	                htmltemplate = StringUtil.replaceAll(htmltemplate, "__BODY__", body);
					htmltemplate = StringUtil.replaceAll(htmltemplate, "__ADDCOMMENT__", DataVault.translateString("Add comment"));
	                // Stored comments from Database.loadBlogComments fill __COMMENTS__, and
	                // escapeEdgeHTML is then applied to the entire filled page.
	                htmltemplate = Utils.escapeEdgeHTML(StringUtil.replaceAll(htmltemplate, "__COMMENTS__", Database.loadBlogComments(mContext.getActivity(),mBlogID)));

					// The two ad blocks differ only in the inline one's leading slug with the
					// translated break notice. Each embeds a 300 by 250 iframe keyed by the XML
					// version, the application id and DataVault.getAdCode().
					String INLINE_AD = "<br/><br/><div class='adslug'>`["+
							DataVault.translateString("Story continues after break")+
							"]</div><div class='ad'><div class='adslug'>"+
							DataVault.translateString("ADVERTISEMENT")+"</div><iframe src='http://www.ad-host.example/apps/"+Common.XML_VERSION+"/android_mobile_ad.php?appID=" + Common.APPLICATION_ID+"&adSlot="+DataVault.getAdCode()+"' width='300' height='250' border='0'></iframe></div>";

					String END_AD=
							"<br/><br/><div class='ad'><div class='adslug'>"+
							DataVault.translateString("ADVERTISEMENT") +
							"</div><iframe src='http://www.ad-host.example/apps/"
							+Common.XML_VERSION+"/android_mobile_ad.php?appID=" + Common.APPLICATION_ID+
							"&adSlot="+DataVault.getAdCode()+"' width='300' height='250' border='0'></iframe></div>";
					ConnectivityManager cm =
							(ConnectivityManager)mContext.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

					// With an active connection, the advertisement markers become the ad blocks;
					// offline they are removed, so the page has no iframe to load.
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					if (activeNetwork != null &&activeNetwork.isConnected()) {

						// check for ads:
						htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement>", INLINE_AD);
						htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement\\-bottom>", END_AD);
					} else {
						htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement>", "");
						htmltemplate = StringUtil.replaceAll(htmltemplate, "<advertisement\\-bottom>", "");
					}
	                // The page is loaded from the string with a null base URL and about:blank as
	                // the history URL.
	                mWebView.loadDataWithBaseURL(null, htmltemplate, "text/html", "UTF-8", "about:blank");
	        		getActivity().getActionBar().setTitle(mTitle);

	            }
	        } finally
	        {
	            // Closes the cursor even when a step throws; the exception still reaches the
	            // caller's catch, which logs it.
	            c.close();
	        }
	  }

}
