/*
 * Base fragment that shows a smart-banner publisher ad and reloads it on a fixed timer while the
 * fragment is visible. Subclasses call initAds with an ad unit code and their ad view. Resume,
 * pause and hidden changes then start or stop the ad view and the timer. The timer runs an AdTask
 * given the loadNewAd handler, and the adFailed handler, passed to the AdHandler, turns ads off
 * and cancels the timer when it gets a message.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.screens.AdHandler;
import com.lorsalix.android.queeryme.thread.AdTask;

import java.util.Timer;

public class SmartAdFragment extends MetaFragment {
	private final static String TAG = "SmartAdFragment";
	
	/**
	 * Multiplied by 1000 to give a 12000 ms timer period; the first run has no delay, so an ad
	 * loads as soon as ads start.
	 */
	private final int AD_DELAY_SECONDS = 12;
	private AdHandler handler;
	private PublisherAdView adView;
	/**
	 * While false, or before initAds sets adView, startAds and stopAds do nothing.
	 */
	private Boolean ads = true;
  
	private Timer adTimer = null;
	private Handler adFailed;
	private Handler loadNewAd;
	
	public SmartAdFragment() {
		super();
	  
		// A Handler built without a looper binds to the constructing thread's looper, so its
		// messages are handled on that thread.
		loadNewAd = new Handler() {
			@Override
			public void handleMessage(Message inputMessage) {
				adView.loadAd(new PublisherAdRequest.Builder().build());
			}
		};
		  
		adFailed = new Handler() {
			@Override
			public void handleMessage(Message inputMessage) {
				// We don't have ads.
				ads = false;
				
				if (adTimer != null) {
					adTimer.cancel();
				}
				
				adTimer = null;
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
	}

	/**
	 * If this runs after onResume, no timer starts until the next resume or unhide.
	 */
	protected void initAds(String AD_CODE, PublisherAdView view) {
		handler = new AdHandler(adFailed);
		adView = view;
		
		ads = DataVault.useAds();
		if (ads) {
			adView.setAdUnitId(AD_CODE);
			adView.setAdSizes(AdSize.SMART_BANNER);
			adView.setAdListener(handler);
		}
	}

	private void startAds() {
	    if (ads && adView != null) {
	    	adView.resume();
	    	
	    	// Cancelling first stops repeated starts, such as a resume followed by an unhide, from
	    	// running two timers at once.
	    	if (adTimer != null) {
	    		adTimer.cancel();
	    	}

	    	adTimer = new Timer();
	    	adTimer.schedule(new AdTask(loadNewAd), 0, AD_DELAY_SECONDS*1000);
	    }
	}

	private void stopAds() {
	    if (ads && adView != null) {	    
			adView.pause();
			
			if (adTimer != null) {
				adTimer.cancel();
			}
			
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
		// The ad view is destroyed before the fragment's own teardown.
		if (adView != null) {	    
			adView.destroy();
		}
		
		super.onDestroy();
	}	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
	    if (hidden) {
	        stopAds();
	    } else {
	        startAds();
	    }
	}
}
