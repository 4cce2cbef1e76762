/*
 * Lists the giveaways of one category that are active today, and keeps the list fresh. On each
 * resume and each swipe-to-refresh it shows a progress dialog and runs GiveawayLoadTask off the UI
 * thread. The task turns the saved city name into a city code and has GiveawayParser load that
 * city's giveaway feed into the database. Back on the UI thread, giveawaysLoaded rereads the
 * Giveaway table into the adapter. Tapping a row opens GiveawayFragment with that row's IDs and
 * the adapter's ID list, which the detail screen uses for prev/next stepping.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.RSSReaderFactory;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.db.GiveawayListAdapter;
import com.lorsalix.android.queeryme.db.GiveawayListItem;
import com.lorsalix.android.queeryme.rss.GiveawayParser;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.ArrayList;

public class GiveawayListFragment extends CityAdFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	protected Activity mParent;

	protected RSSReaderFactory mReaderFactory;
	protected GiveawayListAdapter mListAdapter;
    private ArrayList<GiveawayListItem> giveawayList;
	private SimpleProgressDialog mProgress;
	protected String TAG = "GiveawayListFragment";
	protected GiveawayListFragment mContext = this;
    protected SwipeRefreshLayout swiper;
    protected ListView theList;
	
    public static boolean giveawaysLoaded = false;
    private String mMenuVar1, mMenuVar2, mMenuVar3;
    /**
     * Category ID from the arguments, used as the filter in the list query.
     */
    private int cat;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mParent = getActivity();
		// mDb is inherited. populateGiveawayList and the load task query through its mDb handle.
		mDb = Database.getSingleton(getActivity().getApplicationContext());
		mMenuVar1 = getArguments().getString("menuvar1");
		mMenuVar2 = getArguments().getString("menuvar2");
		mMenuVar3 = getArguments().getString("menuvar3");
		cat = getArguments().getInt("cat");
		Log.e(TAG, "Cat:" + cat);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_giveaways, container, false);
        
        swiper = (SwipeRefreshLayout) root.findViewById(R.id.giveaways_swipe);
        swiper.setOnRefreshListener(this);

        theList = (ListView)root.findViewById(R.id.giveaway_list);

        RelativeLayout topAdBox = (RelativeLayout)root.findViewById(R.id.giveawaysAd);
        initAds(topAdBox);

        // The list starts empty. Rows appear only after the first load finishes.
        giveawayList = new ArrayList<GiveawayListItem>();
        mListAdapter = new GiveawayListAdapter(mParent, giveawayList);
        theList.setAdapter(mListAdapter);
        theList.setOnItemClickListener(this);
        
        setupCity(root);
        
        return root;
	}
	
	
	@Override
    public void onRefresh()
    {
        Log.e(TAG, "Refresh the events!");
        // Refresh turns the spinner on itself, and giveawaysLoaded turns it off when the load
        // ends.
        swiper.setRefreshing(true);
        mProgress = new SimpleProgressDialog(mParent);
		mProgress.show();
		// run this off the UI thread:
		new GiveawayLoadTask().execute();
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

		// Reloads on every resume, including returns from a giveaway's detail screen.
		mProgress = new SimpleProgressDialog(mParent);
		mProgress.show();
		// run this off the UI thread:
		new GiveawayLoadTask().execute();
		
        MainActivity.TheMainActivity.sendViewItemListAnalytics("Giveaway List");
	}
	
    private void giveawaysLoaded() {
        // Called from onPostExecute, so it runs on the UI thread after the feed has been written
        // to the database.
        mProgress.dismiss();
		swiper.setRefreshing(false);
		populateGiveawayList();
		mListAdapter.notifyDataSetChanged();
    }

    private void populateGiveawayList() {
    	mListAdapter.clear();
    	
    	// Keeps only rows whose flight window covers today, highest _id first. SQLite's
    	// date('now') gives the current UTC date as YYYY-MM-DD, so flightBegin and flightEnd must
    	// use that text format for the comparisons to hold.
    	String MY_QUERY = "SELECT _id, productID, name, synopsis, flightBegin, flightEnd, imageURL FROM Giveaway WHERE categoryID = '" + cat + "' AND flightEnd >= date('now') AND flightBegin <= date('now') ORDER BY _id desc";
    	Log.e(TAG, "Query:" + MY_QUERY);
    	Cursor cursor = mDb.mDb.rawQuery(MY_QUERY, new String[] {});

		while (cursor.moveToNext()) {
            int giveawayid = cursor.getInt(0);
            int productid = cursor.getInt(1);
			String title = Utils.escapeEdgeHTML(cursor.getString(2));
			String summary = Utils.escapeEdgeHTML(cursor.getString(3));
			// Column 5 is flightEnd, which the row shows as "Ends ..." followed by the date.
			String pubDate = Utils.escapeEdgeHTML(cursor.getString(5));
			String image = Utils.escapeEdgeHTML(cursor.getString(6));

			//Check if user has entered for this giveaway already
			int status = 0;
			// Status is 1 if MyGiveaways has any row with this id, otherwise 0. This costs one
			// extra query per listed giveaway.
			String MY_QUERY2 = "SELECT * FROM MyGiveaways WHERE id = " + giveawayid;
			Cursor cursor2 = mDb.mDb.rawQuery(MY_QUERY2, new String[] { });

			if (cursor2.getCount() > 0) {
				status = 1;
			} else {
				status = 0;
			}
			cursor2.close();
            mListAdapter.add(new GiveawayListItem(giveawayid, productid, title, "Ends " + pubDate, summary, image, status));
		}
    	cursor.close();
	}
	

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e(TAG, "Selected:" + position);
		GiveawayListItem item = mListAdapter.getItem(position);
		
		GiveawayFragment fragment = new GiveawayFragment();
        
        Bundle args = new Bundle();
        args.putInt("giveid", item.id);
        args.putInt("prodid", item.productID);
        args.putString("title", getActivity().getActionBar().getTitle().toString());
        // Passed along so the detail screen can step to neighbouring giveaways without returning
        // here.
        int[] giveList = mListAdapter.getGiveawayList();
        args.putIntArray("giveaways", giveList);
        fragment.setArguments(args);
        
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	class GiveawayLoadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
        	// ccode stays 0 when "All Cities" is selected or the name is not in Cities. The feed
        	// file name ends in this code; for example, city id 7 gives a name ending
        	// "_giveaways_7.xml".
        	int ccode = 0;
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mParent);
    		String currentCity = settings.getString("current_city", "All Cities");
        	if (!currentCity.equals("All Cities")) {
        		String queryString = "SELECT id, name FROM Cities WHERE name=?";
        		Cursor cursor = mDb.mDb.rawQuery(queryString, new String[] {currentCity});
        		if (cursor.moveToFirst()) {
        			ccode = cursor.getInt(0);
        		}
        		cursor.close();
        	}
        	GiveawayParser parser = new GiveawayParser();
        	parser.setDatabase(mDb);
            parser.setUrl("http://www.feed-host.example/apps/" + Common.XML_VERSION + "/xml/" + Common.APPLICATION_ID + "_giveaways_" + ccode + ".xml");
            // Runs the parser synchronously on this background thread. It writes into the database
            // given above, and the task reports true whatever happens.
            parser.run();
            return true;
        }
        
        @Override
        protected void onPreExecute() {
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        
        @Override
        protected void onPostExecute(Boolean success) {
            // Once the screen is gone (e.g. made again on a turn), its dialog and views went with it.
            if (getActivity() != null) {
                giveawaysLoaded();
            }
        }
        
    }


}
