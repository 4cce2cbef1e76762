/*
 * Shows a swipeable pager of news stories, one page per story id, opening on the requested story,
 * with a row of buttons that act on whichever page is current. onCreate builds the id list and the
 * adapter from the arguments, and onCreateView attaches the adapter and jumps to the start page.
 * Page changes copy the adapter's title for that page into the action bar. Clicks look up the
 * current article through DataVault and then email it, share it, open a login or comment screen,
 * or open a text-size dialog that calls back into changeBaseTextSize.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Article;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.adapters.ArticleSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.settings.LoginFragment;

public class ArticleFragment extends MetaFragment
   implements ViewPager.OnPageChangeListener, View.OnClickListener, TextSizeInterface {

	protected String TAG = "ArticleFragment";
	private ViewPager mPager;
	private ArticleSlideAdapter adapter;
	private int[] stories;
	private int startID = 0;
	private SharedPreferences mPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Bundle.getInt yields 0 when "storyid" is absent, so startID is 0 in that case.
		startID = getArguments().getInt("storyid");
		// Without a "stories" array the pager holds only the start story, so it always has at
		// least one page.
		if (getArguments().containsKey("stories")) {
			stories = getArguments().getIntArray("stories");
		} else {
			stories = new int[1];
			stories[0] = startID;
		}
		// The child fragment manager keeps the page fragments nested inside this fragment rather
		// than in the activity's manager.
		adapter = new ArticleSlideAdapter(stories, getChildFragmentManager());
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_article,
                container, false);
		
		ImageButton commentButton = (ImageButton)view.findViewById(R.id.commentButton);
		commentButton.setOnClickListener(this);
		ImageButton emailButton = (ImageButton)view.findViewById(R.id.emailButton);
		emailButton.setOnClickListener(this);
		ImageButton shareButton = (ImageButton)view.findViewById(R.id.shareButton);
		shareButton.setOnClickListener(this);
		ImageButton textButton = (ImageButton)view.findViewById(R.id.textButton);
		textButton.setOnClickListener(this);
		
		mPager = (ViewPager)view.findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(this);
		// Linear search for the start story's position, falling back to page 0. For example,
		// stories {5, 9, 12} with startID 9 gives page 1, while startID 7 gives page 0.
		int start = 0;
		for (int i=0; i < stories.length; i++) {
			if (stories[i] == startID) {
				start = i;
				break;
			}
		}
		mPager.setCurrentItem(start);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.TheMainActivity.sendViewItemAnalytics("Article Page", null);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);
		// Only the key's presence is checked, so the hint appears once and any stored value
		// suppresses it afterwards.
		if (!prefs.contains("swipe_hint")){
			Utils.showOKDialog(MainActivity.TheMainActivity,"Hint",
					"You can swipe left and right to flip through additional information in this view.",null);
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("swipe_hint", 1);
	        editor.commit();
		}
	}

	@Override
	public void onPageSelected(int pos) {
		getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onClick(View v) {
		// Every button acts on the article behind the current page, and the article is looked up
		// before the branch even for the text-size button.
		int pos = mPager.getCurrentItem();
		int articleId = adapter.getItemID(pos);
		Article article = DataVault.getArticle(articleId);
		if (v.getId() == R.id.emailButton) {
			///////////email intent//////////////
			Intent i = new Intent(Intent.ACTION_SEND);
			// This MIME type narrows the chooser to mail apps, while the share branch uses
			// text/plain to reach any app that accepts text.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
			// The body is built the same way here and in the share branch: a translated lead-in,
			// the app name, the quoted title, the summary, a link ending in the article id, and a
			// translated closing line.
			String body = DataVault.translateString("I thought you might be interested in the following story from")+" ";
			body += Common.APPLICATION+":\n\n";
			body += "\""+article.getTitle()+"\"\n"+article.getSummary()+"\n\n";
			body += "http://www.news-site.example/?"+article.getId()+"\n\n";
			body += DataVault.translateString("To view this story, click the link above or paste it into your browser.");
			i.putExtra(Intent.EXTRA_TEXT   , body);
			try {
			    startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
			    Toast.makeText(MainActivity.TheMainActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.commentButton) {
			// A stored user id that reads as the default -1 sends the user to the login screen
			// instead of the comment screen. Both branches push onto the back stack under
			// "newsarticle", so Back returns to this pager.
			if (mPrefs.getLong("EdgeAccountUserId", -1) == -1) {
                FragmentManager fm = getFragmentManager();
				LoginFragment fragment = new LoginFragment();
				Bundle args = new Bundle();
				args.putString("title", DataVault.translateString("My Login"));
				fragment.setArguments(args);
				fm.beginTransaction().replace(R.id.content_frame, fragment)
					.addToBackStack("newsarticle")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
			} else {
				FragmentManager fm = getFragmentManager();
				CommentFragment fragment = new CommentFragment();
				Bundle args = new Bundle();
				args.putString("title", DataVault.translateString("Sound off!"));
				// The comment screen receives the story id as a string, not an int.
				args.putString("story_id", ""+article.getId());
				fragment.setArguments(args);
				fm.beginTransaction().replace(R.id.content_frame, fragment)
					.addToBackStack("newsarticle")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
			}
		} else if (v.getId() == R.id.shareButton) {
			/////////////share intent////////////////////////
		    Intent i = new Intent(android.content.Intent.ACTION_SEND);
		    i.setType("text/plain");
		    i.putExtra(android.content.Intent.EXTRA_SUBJECT, article.getTitle());
		    String body = DataVault.translateString("I thought you might be interested in the following story from")+" ";
			body += Common.APPLICATION+":\n\n";
			body += "\""+article.getTitle()+"\"\n"+article.getSummary()+"\n\n";
			body += "http://www.news-site.example/?"+article.getId()+"\n\n";
			body += DataVault.translateString("To view this story, click the link above or paste it into your browser.");
		    i.putExtra(Intent.EXTRA_TEXT, body);
		    // Unlike the email branch, a missing handler here shows no toast.
		    try {
		        startActivity(Intent.createChooser(i, "Share with..."));
		    } catch(ActivityNotFoundException ex) {
		        // No app can handle the share; nothing to do
		    }
		} else if (v.getId() == R.id.textButton) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The size defaults to 16 when none has been stored yet.
			int fontSize = prefs.getInt("font_size", 16);
			TextSizeDialogFragment dialog = new TextSizeDialogFragment();
			// Setting this fragment as the dialog's parent is how the chosen size comes back
			// through changeBaseTextSize.
			dialog.myParent = this;
			dialog.currentFontSize = fontSize;
			dialog.show(getFragmentManager(), "TextSizeDialogFragment");
		}	
	}

	@Override
	public void changeBaseTextSize(int textSize) {
		Log.e(TAG, "Changing base text size to "+textSize);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes synchronously, so the new size is stored before the pages are rebuilt
		// below.
		editor.putInt("font_size", textSize);
		editor.commit();
		// The current position is read before the adapter is replaced and restored afterwards, so
		// the user stays on the same story while every page is recreated by the new adapter.
		int current = mPager.getCurrentItem();
		adapter = new ArticleSlideAdapter(stories, getChildFragmentManager()); 
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(current);
		adapter.notifyDataSetChanged();
	}
}
