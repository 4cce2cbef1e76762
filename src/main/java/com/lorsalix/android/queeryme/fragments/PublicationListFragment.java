package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.fragments.adapters.PublicationListAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

// A horizontal, refreshable list of the available publications.
public class PublicationListFragment extends MetaFragment implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {

	private static final String TAG = "PublicationListFragment";
	
	private RecyclerView rv;                                           
	private SwipeRefreshLayout swiper; 
	private PublicationListAdapter adapter;
	private Publication pubToView = null;
	private LinearLayoutManager llm;
	/**
	 * Default used when "menuvar1" is missing or not a number.
	 */
	int titleID = 1;
	
	// Lifecycle callback to set-up the metadata for this screen
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Pick up title ID
		String menuVar1 = this.getArguments().getString("menuvar1");
		this.getArguments().getString("menuvar2");
		this.getArguments().getString("menuvar3");
		
		// Expect the passed in ID to be a number; otherwise keep the default
		try {
			// Integer.parseInt throws on null or non-numeric input; the exception is swallowed and
			// titleID keeps 1.
			titleID = Integer.parseInt(menuVar1);
		} catch (Exception e) {
		}
		
		mMetaTitle = DataVault.translateString("Publications");
	}
	
	// Load the view with the slide adapter
  	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
  		View v = inflater.inflate(R.layout.fragment_publication_list, parent, false);	
  		
  		swiper = (SwipeRefreshLayout) v.findViewById(R.id.swiper);
        swiper.setOnRefreshListener(this);
        
        rv = (RecyclerView) v.findViewById(R.id.rv); 
        llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(llm);
		// titleID must be parsed before this, since the adapter is built with it.
		adapter = new PublicationListAdapter(MainActivity.TheMainActivity, titleID);                     
		adapter.setPublicationList(DataVault.getPublicationList());		// Load the current data set
        rv.setAdapter(adapter);
		return v;
  	}
	
    // Once the screen is made visible, focus on the loaded publication if one existed
  	@Override
    public void onStart() {
    	super.onStart();
    	
    	// Refresh if the current list is empty
    	if (DataVault.hasPublications(titleID) == false) {
    		Log.e(TAG, "Refreshing the list!");
    		adapter.refreshItems(this);
    		// Posted to the view queue so the spinner is set after the layout has run; an
    		// immediate call may not show.
    		swiper.post(new Runnable() {
			    @Override
			    public void run() {
			        swiper.setRefreshing(true);
			    }
			});
    	}
    	
    	// Move the start position of the list to whatever is the currently active publication
		int loadedPub = DataVault.getLoadedPublicationID();
		// A negative ID means no publication is loaded, so the list keeps its position.
		if (loadedPub >= 0) {
			int pos = adapter.getPublicationPosition(loadedPub);
			llm.scrollToPosition(pos);
		}
	}
    
    // Used to send analytics screen view info
    public void onResume() {
        super.onResume();
        MainActivity.TheMainActivity.sendViewItemListAnalytics("Publication List");
    }

	@Override
	public void onRefresh() {
 		Log.e(TAG, "Refreshing the list!");
		adapter.refreshItems(this);
		swiper.post(new Runnable() {
		    @Override
		    public void run() {
		        swiper.setRefreshing(true);
		    }
		});
	}

	@Override
	public void dataSetChanged(String name) {
		// Called when loading ends; the spinner is cleared and the list re-positioned to the
		// loaded publication.
		Log.e(TAG, "Data set has been changed:"+name);
		swiper.post(new Runnable() {
		    @Override
		    public void run() {
		        swiper.setRefreshing(false);
		    }
		});
		
		// Mark the refresh as finished
		adapter.refreshComplete();
		
		// Get the loaded publication and scroll to it
		int loadedPub = DataVault.getLoadedPublicationID();
		if (loadedPub >= 0) {
			int pos = adapter.getPublicationPosition(loadedPub);
			llm.scrollToPosition(pos);
		}
	}
	
	// The main Activity will broadcast any messages we are interested in here
	@Override
	public void broadcast(String event, int pubId) {
		// Update the download progress of a publication
		if (event.equals("pub_load")) {
			Publication pub = DataVault.getPublication(pubId);
			if (pub != null) {
				// Pages fetched over total pages as a percentage, e.g. 12 of 48 pages gives 25.
				// Float division avoids integer truncation to 0; a publication with 0 pages
				// divides by zero, yielding NaN or infinity, which the int cast turns into 0 or
				// Integer.MAX_VALUE.
				int percent = (int) ((float)DataVault.getNumberOfPages(pub.getId()) / (float) pub.getPages() * 100);

				// If this is a Publication visible on the screen refresh it
				int position = adapter.getPublicationPosition(pubId);
				// -1 means the publication is not in the adapter's list.
				if (position != -1) {
					// Returns null for cards scrolled off screen; those get no update here.
					View v = rv.getLayoutManager().findViewByPosition(position);
					if (v != null && v instanceof CardView) {
						CardView cv = (CardView) v;
						
						ProgressBar pb = (ProgressBar) cv.findViewById(R.id.progress);
						if (pb != null) {
							// Update completed magazines
							if (percent == 100 || percent == 0) {
								pb.setVisibility(View.GONE);
								adapter.refreshComplete();
							} else {
								pb.setVisibility(View.VISIBLE);
								pb.setProgress(percent);
							}

						}
						
						LinearLayout card = (LinearLayout) cv.findViewById(R.id.pubCard);
						if (card != null)
							card.setBackgroundResource(R.drawable.magazine_loaded);
					}
				}
			}
		}
	}
	
}
