package com.lorsalix.android.queeryme.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lorsalix.android.queeryme.Common;

/**
 * Posts a status-bar notification that opens the app when tapped.
 */
public class NotificationHelper {

	/**
	 * A later notification with the same id replaces the earlier one. A null title shows the
	 * app's name.
	 */
	public static void sendNotification(Context context, int id, String title, String message) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The id is also the request code, so each id keeps its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes it.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// BigTextStyle shows the whole message when expanded, and auto-cancel removes the
		// notification once it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title != null ? title : Common.APPLICATION)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(pi)
				.setAutoCancel(true);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, builder.build());
	}
}
