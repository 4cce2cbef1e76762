package com.lorsalix.android.queeryme.screens;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;

/**
 * Custom AdListener that notifies the screen's handler when an ad fails to load
 *
 */
public class AdHandler extends AdListener {

    @SuppressWarnings("unused")
    private static final String TAG = "AdListener";
    private Handler screen;

    public AdHandler(Handler screen){
        super();

        this.screen = screen;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Sends message 0 with no payload and drops errorCode, so the screen's handler only learns
        // that an ad failed, not why.
        screen.sendEmptyMessage(0);
    }
}
