// Stand-in for Google Mobile Ads' PublisherAdView: an empty view where no ad ever loads.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

    private static final String TAG = "PublisherAdView";

    private String mAdUnitId;
    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** The view stays empty whatever the size. */
    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** There is no ad server: the load fails at once and the listener hears it. */
    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "No ad for unit " + mAdUnitId);
        if (mAdListener != null) {
            // Called before loadAd returns; the real view reports later, after a network request.
            mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
