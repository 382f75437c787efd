package it.telsatro.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the app from a push message: the launch intent and the notification that carries it.
 */
public class LauncherUtils {
	private static final String CHANNEL_ID = "push";

	/** The intent that opens the app's launcher activity, carrying the given extras. */
	public static Intent getLaunchIntent(Context context, Bundle extras) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtras(extras);
		return intent;
	}

	/** Posts a notification that opens launchIntent when tapped, and goes away then. */
	public static void generateNotification(Context context, String message, String title,
			Intent launchIntent, int icon) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getApplicationInfo().loadLabel(context.getPackageManager()),
				NotificationManager.IMPORTANCE_DEFAULT));
		// Each message gets its own id, so that no tap opens another message's extras.
		int id = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent,
				PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		manager.notify(id, notification);
	}
}
