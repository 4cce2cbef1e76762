package com.lorsalix.android.queeryme.thread;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Timer task that wakes the given handler each time it fires, so the handler's work runs on the
 * handler's thread and not on the Timer thread.
 */
public class AdTask extends TimerTask {
    private Handler mHandler;

    public AdTask(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        // One empty message, with what equal to 0, per tick; the handler does the work on its own
        // thread.
        mHandler.sendEmptyMessage(0);
    }
}
