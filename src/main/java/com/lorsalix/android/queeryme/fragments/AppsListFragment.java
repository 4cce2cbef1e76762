/*
 * Lists other apps from the local App table and opens the store page of the app that is tapped. On
 * the first resume it shows a progress dialog and runs AppsLoadTask, whose AppParser writes a
 * remote XML list into the database on a background thread. When the task finishes, appsLoaded
 * reloads the rows from the table. Later resumes only reload from the table, and a swipe refresh
 * runs the task again. The banner ad from AdFragment is set up in onCreateView.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.AppsListAdapter;
import com.lorsalix.android.queeryme.db.AppsListItem;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.rss.AppParser;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.ArrayList;

public class AppsListFragment extends AdFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout swiper;

    protected ListView theList;
    
	protected Activity mParent;
	protected AppsListAdapter mListAdapter;
	protected String TAG = "AppsListFragment";
	/**
	 * Holds a reference to this fragment itself.
	 */
	protected AppsListFragment mContext = this;
	
	protected SpinnerAdapter mSpinnerAdapter;

	private SimpleProgressDialog mProgress;
	
	/**
	 * Taken from the fragment arguments in onCreate, so the fragment must be created with
	 * arguments or onCreate throws.
	 */
	private String mMenuVar1;
	private String mMenuVar2;
	private String mMenuVar3;
	private int mPrevTotalItemCount;

	private ArrayList<AppsListItem> appsList;
	
	/**
	 * Set once the first load finishes; onResume uses it to choose between a network load and a
	 * plain table read.
	 */
	public boolean appsLoaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mParent = getActivity();
        // Fetches the same singleton that AdFragment.onCreate already stored.
        mDb = Database.getSingleton(this.getActivity().getApplicationContext());
        mMenuVar1 = getArguments().getString("menuvar1");
        mMenuVar2 = getArguments().getString("menuvar2");
        mMenuVar3 = getArguments().getString("menuvar3");
        
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
    	View v = inflater.inflate(R.layout.fragment_app_list, parent, false);
    	
		swiper = (SwipeRefreshLayout) v.findViewById(R.id.apps_swipe);
		swiper.setOnRefreshListener(this);
		
        theList = (ListView) v.findViewById(R.id.apps_list);
        
    	// initAds relies on mDb, which onCreate has already set.
    	initAds((RelativeLayout) v.findViewById(R.id.appsAd)); 
		
        appsList = new ArrayList<AppsListItem>();
        
        // The adapter starts with an empty list; rows appear only after populateAppsList runs.
        mListAdapter = new AppsListAdapter(mParent, appsList);
        theList.setAdapter(mListAdapter);
		theList.setOnItemClickListener(this);		
		return v;
	}
	
	private void populateAppsList() {
        // Rows come back in alpha order; type and alpha are selected, but only _id, AndroidID and
        // title are read.
        Cursor cursor = mDb.mDb.rawQuery("SELECT _id, AndroidID, title, type, alpha FROM App ORDER BY alpha", new String[] {});
        
        appsList = new ArrayList<AppsListItem>();
        
        while (cursor.moveToNext()) {
        	int id = cursor.getInt(0);
        	String androidID = Utils.escapeEdgeHTML(cursor.getString(1));
        	String title = Utils.escapeEdgeHTML(cursor.getString(2));
        	
       	 		// only apps with a store id can be listed
       	 		if (androidID != null && ! androidID.equals("null")) {
       	 			// Rows are added through the adapter, so each caller clears the adapter first
       	 			// and notifies it afterwards.
       	 			mListAdapter.add(new AppsListItem(id, title, "", androidID));
       	 		}
        }
        // The cursor is closed only after the loop has read every row.
        cursor.close();
	}

	@Override
	public void onRefresh() {
		Log.e(TAG, "Refresh the apps!");
		// The spinner keeps turning until appsLoaded clears it when the task finishes.
		swiper.setRefreshing(true);
		new AppsLoadTask().execute();
	}
	
    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, ">>> onStart <<<");
    }
	
    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, ">>> onStop <<<");
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, ">>> onDestroy <<<");
    }
		
	@Override
	public void onResume() {
		super.onResume();
        Log.e(TAG, ">>> onResume <<<");
        
		// Only the first resume fetches from the network. Later ones, such as a return from the
		// store, re-read the cached table without fetching again.
		if (! appsLoaded) {
			mProgress = new SimpleProgressDialog(mParent);
			mProgress.show();
			new AppsLoadTask().execute();
		} else {
	        // The adapter is cleared before it is refilled, so rows are not doubled.
	        mListAdapter.clear();
	        populateAppsList();
	        
		    mListAdapter.notifyDataSetChanged();			
		}
		// Analytics for the list view are sent on every resume.
		MainActivity.TheMainActivity.sendViewItemListAnalytics("Apps List");
	}

    /**
     * Called from onPostExecute on the main thread. It marks the load as done, rebuilds the rows
     * from the table, and closes the progress dialog, which exists only if onResume created one,
     * and it also stops the swipe spinner.
     */
    protected void appsLoaded() {
    	Log.e(TAG, "apps load finished.");
    	appsLoaded = true;
        mListAdapter.clear();
        populateAppsList();
        
	    mListAdapter.notifyDataSetChanged(); 
	    if (mProgress != null) {
	    	mProgress.dismiss();
	    }
	    swiper.setRefreshing(false);
    }	

	//--------------------------------------------------------------
	// -- LOAD APPS LIST
	//--------------------------------------------------------------
	class AppsLoadTask extends AsyncTask<Void, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(Void... args) {

			// run is called directly, so the fetch and parse stay on the task's background thread.
			// The task returns true and onPostExecute ignores the result, so the list is rebuilt
			// from whatever the table holds after the parser runs.
			AppParser ap = new AppParser();
			ap.setDatabase(mDb);
			// The URL is built from the XML version and the application id constants.
			ap.setUrl("https://www.studio-portal.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_otherapps.xml");
			ap.run();
			
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			appsLoaded();
		}
    }	
	
	//--------------------------------------------------------------
	// -- APP ON CLICK
	//--------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		Log.e(TAG, "Selected:" + position);
		
		// Looks up the tapped row's item for its androidID.
		AppsListItem h = mListAdapter.getItem(position);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the store page for the app's package id; without an app for market links the tap
		// does nothing.
		intent.setData(Uri.parse("market://details?id=" + h.androidID));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no store app to open it
		}
	}

}
