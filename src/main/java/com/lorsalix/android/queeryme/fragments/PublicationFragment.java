package com.lorsalix.android.queeryme.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.fragments.adapters.PublicationSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.TapListener;

public class PublicationFragment extends MetaFragment implements ViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener, TapListener, View.OnSystemUiVisibilityChangeListener{
	private boolean fullScreen = true;
	private ViewPager mPager;
	private TextView firstPage;
	private TextView lastPage;
	private SeekBar bar;
	private Handler handler;
	private PublicationSlideAdapter mPagerAdapter;
	private Publication pub;
	
	/**
	 * Re-applies the same immersive flags set in onCreateView; posted on a delay when the system
	 * bars reappear.
	 */
	private class GoFullscreenRunner implements Runnable {

		@Override
		public void run() {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int pubid = this.getArguments().getInt("publication");
		// The adapter and title below dereference pub, so the ID in "publication" must resolve to
		// a publication.
		pub = DataVault.getPublication(pubid);
		
		// Set up a pager to flip between the pages of the publication
		mPagerAdapter = new PublicationSlideAdapter(pub, this.getChildFragmentManager(), this);
		
		// Set the title for the publication
		this.getActivity().getActionBar().setTitle(pub.getTitle());
		
		// Add menu
		setHasOptionsMenu(true);
		
		// Handler bound to the main thread
		handler = new Handler(MainActivity.TheMainActivity.getMainLooper());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Load the publication view
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_publication, container, false);

		mPager = (ViewPager) v.findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);

		// Add a listener to resume back into full screen mode
		mPager.setOnSystemUiVisibilityChangeListener(this);

		// Load the page bars
		firstPage = (TextView) v.findViewById(R.id.startPage);
		lastPage = (TextView) v.findViewById(R.id.endPage);
		// Set the page counts in the bottom page bar
		firstPage.setText("1");
		// Page numbers are shown 1-based; with N pages the bar reads "1" to "N".
		lastPage.setText(""+mPagerAdapter.getCount());

		bar = (SeekBar) v.findViewById(R.id.pageBar);
		bar.setOnSeekBarChangeListener(this);
		// Progress runs 0..N-1 for N pages, the pager's own 0-based position.
		bar.setMax(mPagerAdapter.getCount() - 1);
		
		// Set after the seek bar exists, because onPageSelected writes to bar.
		mPager.setOnPageChangeListener(this);
		
		// Trigger the first page loading to display the title bar with correct pieces.
		onPageSelected(0);	
		
		// Set the system back to full screen right away
		mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
		
		return v;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.pub_menu, menu);
		
		// Change the color of the action icons
		int iconColor = getResources().getColor(R.color.action_bar_icons);
		PorterDuff.Mode iconStyle = PorterDuff.Mode.SRC_ATOP;
		
		MenuItem folderItem = menu.findItem(R.id.action_folder);
		Drawable icon = folderItem.getIcon(); 
		icon.setColorFilter(iconColor, iconStyle);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
   	 boolean handled = false;
        int id = item.getItemId();

        if (id == R.id.action_folder) {
       	 PublicationListFragment fragment = new PublicationListFragment();
       	 FragmentManager fragmentManager = this.getFragmentManager();
       	 
       	 // Send through empty arguments
       	 Bundle args = new Bundle();
       	 fragment.setArguments(args);
       	 
       	 // Replace content frame with fragment
       	 fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("digpubs").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
       	 handled = true;
       	 
        } else {
       	 handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
	
	public void onResume() {
		super.onResume();
		MainActivity.TheMainActivity.sendViewItemAnalytics("Publication Page", null);
	}
	  
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int pos) {
       bar.setProgress(pos);
       // Title shows a 1-based page, e.g. position 4 reads "page 5".
       getActivity().getActionBar().setTitle(pub.getTitle()+" \u2022 page "+(pos+1));
	}
	
	public void skipToPage(int page) {
		// Converts a 1-based page to the pager's 0-based index.
		mPager.setCurrentItem(page-1);
	}
	
	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
		// Ignores programmatic changes, so setProgress from onPageSelected does not call back into
		// the pager. Progress is 0-based and skipToPage takes a 1-based page.
		if (fromUser) {
			skipToPage(seek.getProgress() + 1);
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void singleTap() {
	}
	
	@Override
	public void touched() {
	}
	
	// When the system bars reappear, return to full screen after a delay
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// Bars became visible: any pending re-hide is cancelled and a new one scheduled, so
		// repeated reveals restart the 5-second wait instead of stacking.
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new GoFullscreenRunner(), 5000);
		} else {
			fullScreen = true;
		}
	}
	
	
}
