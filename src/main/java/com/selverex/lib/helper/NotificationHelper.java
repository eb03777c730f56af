/*
 * Posts and cancels a single app notification, with the app's logo as icon and its name as title;
 * the caller supplies the ticker text and the body.
 */
package com.selverex.lib.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selverex.lib.R;

public class NotificationHelper {
	private NotificationManager mNotificationManager;
	/**
	 * Private and never reassigned, so every helper posts under ID 0: each show replaces the last
	 * notification, and cancel removes it.
	 */
	private static int NOTIF_ID = 0;
	private Context context;
	private int notifIcon;
	private long notifTime;
	private CharSequence contentTitle;

	public NotificationHelper(Context context) {
		this.context = context;
		notifIcon = R.drawable.logo;
		// Taken once here, so the notification's time is when the helper was built, not when show
		// runs.
		notifTime = System.currentTimeMillis();
		contentTitle = context.getResources().getString(R.string.app_name);
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void show(CharSequence tickerText, CharSequence message) {
		Intent notificationIntent = new Intent();
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// the next two lines initialize the Notification, using the
		// configurations above
		Notification notification = new Notification(notifIcon, tickerText,
				notifTime);
		notification.setLatestEventInfo(context, contentTitle, message,
				mContentIntent);
		// Sound or vibration plays only when the notification is not already showing.
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		mNotificationManager.notify(NOTIF_ID, notification);
	}

	public void cancel() {
		mNotificationManager.cancel(NOTIF_ID);
	}
}
