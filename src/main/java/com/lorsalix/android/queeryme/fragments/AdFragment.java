/*
 * A base fragment that gives subclasses the shared Database singleton and an optional banner ad. A
 * subclass calls initAds with a container after onCreate. If an ad code exists and the System
 * table does not turn ads off, initAds adds a PublisherAdView. Resuming or showing the fragment
 * starts a Timer that asks for a new ad every AD_DELAY_SECONDS through loadNewAd, and pausing or
 * hiding stops it. A failed load removes the banner and leaves ads off for the rest of the
 * fragment's life.
 */
package com.lorsalix.android.queeryme.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.screens.AdHandler;
import com.lorsalix.android.queeryme.thread.AdTask;

import java.util.Timer;

abstract public class AdFragment extends MetaFragment {
	protected Database mDb;
	private static final String TAG = "AdListActivity";
	/**
	 * With 12 seconds, the timer fires at 0 ms, 12000 ms, 24000 ms and so on.
	 */
	private final int AD_DELAY_SECONDS = 12;
	private PublisherAdView adView;
	private AdHandler handler;
	private RelativeLayout adContainer;
	/**
	 * Starts true and is set false only by a System flag of "0" or by a failed load; once it is
	 * false, startAds, stopAds and onDestroy skip the ad view.
	 */
	private Boolean ads = true;
	private Timer adTimer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must be set before initAds runs, because initAds queries the System table.
        mDb = Database.getSingleton(this.getActivity().getApplicationContext());
	}
	
	protected void initAds(RelativeLayout adSlot) {
    	if (adSlot == null) {
    		Log.e(TAG, "ERROR: adSlot is null!");
    		return;
    	}
    	String adCode = DataVault.getAdCode();
    	if (adCode == null) {
    		Log.e(TAG, "ERROR: Request for ads but the adCode is null.");
    		return;
    	}

    	// The AdHandler is built with adFailed and set as the ad listener below.
    	handler = new AdHandler(adFailed);
    	
    	Cursor cursor = mDb.mDb.rawQuery("SELECT ads FROM System", new String[]{});
    	try {
	    	// Only the first row is read, so a missing row, or any value other than "0" after
	    	// cleanup, leaves ads on.
	    	if(cursor.moveToFirst()) {
	    		String ad = Utils.cleanupTextField(cursor.getString(0));
	    		if (ad.equals("0")) {
	    			ads = false;
	    		}
	    	}
    	} finally {
    		// The finally block closes the cursor even if reading it throws.
    		cursor.close();
    	}

    	if (ads) {
	    	adView = new PublisherAdView(getActivity());
	    	adView.setAdUnitId(adCode);	
	    	adView.setAdSizes(AdSize.BANNER);
	    	adView.setAdListener(handler);
	    	
	    	adContainer = adSlot;
	    	adContainer.addView(adView);
    	}
	}
    
    private void startAds() {
    	if (ads && adView != null) {
    		adView.resume();
    		// Any earlier timer is cancelled first, so repeated resumes or shows never leave two
    		// timers requesting ads.
    		if (adTimer != null) {
    			adTimer.cancel();
    		}
    		adTimer = new Timer();
    		// The zero delay asks for an ad at once, then every 12000 ms, with loadNewAd handed to
    		// each AdTask.
    		adTimer.schedule(new AdTask(loadNewAd), 0, (AD_DELAY_SECONDS * 1000));
    	}
    }
    private void stopAds() {
    	if (ads && adView != null) {
    		adView.pause();
            if (adTimer != null) {
                adTimer.cancel();
            }
            // Clearing the reference lets startAds create a new Timer, since a cancelled Timer
            // accepts no new tasks.
            adTimer = null;
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	stopAds();
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	startAds();
    }

    @Override
    public void onDestroy() {
		// Destroys the ad view only if it was built and ads are still on.
		if (ads && adView != null) {
			adView.destroy();
		}
    	super.onDestroy();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
		// Hiding works like pausing and showing like resuming, for fragments that are swapped with
		// show and hide instead of being paused.
		if (hidden) {
			stopAds();
		} else {
			startAds();
		}

	}
	
    /**
     * Created without a Looper, so this Handler is bound to the thread that builds the fragment,
     * and loadAd runs there.
     */
    private Handler loadNewAd = new Handler() {
    	@Override
    	public void handleMessage(Message m) {
	    	adView.loadAd(new PublisherAdRequest.Builder().build());
    	}
    };

    /**
     * Removes the banner and sets ads to false, so later start and stop calls skip the ad view and
     * the ad timer stops.
     */
    private Handler adFailed = new Handler() {
    @Override
    public void handleMessage(Message m) {
    	Log.d(TAG, "Ad load failed.");
		adContainer.removeView(adView);
		ads = false;
		
        // cancel the timer so no further ads are requested
        if (adTimer != null) {
            adTimer.cancel();
        }
        adTimer = null;		
   	}
    };

	
}
