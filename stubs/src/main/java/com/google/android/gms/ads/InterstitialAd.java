// Stand-in for Google Mobile Ads' InterstitialAd: no ad ever loads, so nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** There is no ad server: the load fails at once and the listener hears it. */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "No ad for unit " + mAdUnitId);
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /**
     * Shows nothing; the SDK shows a loaded ad.
     */
    public void show() {
    }
}
