package com.lorsalix.android.queeryme.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the repeating alarm MainActivity.setAlarm sets; starts the background feed and
 * geo-fence work.
 */
public class PrideAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every alarm asks for the service again; if it is already running, it just receives
        // another start request.
        context.startService(new Intent(context, BackgroundTaskService.class));
    }
}
