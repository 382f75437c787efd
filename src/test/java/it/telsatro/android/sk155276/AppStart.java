package it.telsatro.android.sk155276;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import it.telsatro.android.notification.DeviceRegistrar;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric as a phone would; not a test, the default test run leaves it out.
 * It opens the launcher activity, then delivers each C2DM broadcast of -Dbroadcasts
 * ("ACTION|key=value|...", several joined by ';', ACTION being RECEIVE or REGISTRATION) and prints
 * what comes of it. -Dserver points DeviceRegistrar at a registration server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	@Test
	public void run() throws Exception {
		if (System.getProperty("server") != null) {
			DeviceRegistrar.SERVER_URL = System.getProperty("server");
		}
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (String broadcast : System.getProperty("broadcasts", "").split(";")) {
			if (!broadcast.isBlank()) {
				deliver(broadcast.trim().split("\\|"));
			}
		}
	}

	/** Opens the activity of the intent, and prints and gives what it opens in turn. */
	static Intent open(Intent intent) throws Exception {
		System.out.println("opening " + describe(intent));
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
		Application app = RuntimeEnvironment.getApplication();
		Intent opened = await(() -> shadowOf(app).getNextStartedActivity());
		String resolved = app.getPackageManager().resolveActivity(opened, 0).activityInfo.name;
		System.out.println("it opens " + resolved + " " + extras(opened));
		return opened;
	}

	private void deliver(String[] broadcast) throws Exception {
		List<Notification> posted = List.copyOf(shadowOf(notifications).getAllNotifications());
		int toasts = ShadowToast.shownToastCount();
		// The first broadcast after these is the C2DM one itself.
		int broadcasts = shadowOf(app).getBroadcastIntents().size() + 1;
		send(broadcast);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent broadcastSent : sent.subList(broadcasts, sent.size())) {
			System.out.println("broadcast sent: " + broadcastSent.getAction());
		}
		for (Intent request; (request = shadowOf(app).getNextStartedService()) != null;) {
			System.out.println("service request: " + describe(request));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("registrationMessage: " + app.getSharedPreferences(app.getPackageName(),
				Context.MODE_PRIVATE).getString("registrationMessage", null));
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			if (!posted.contains(notification)) {
				System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "; tapped:");
				notification.contentIntent.send();
				shadowOf(Looper.getMainLooper()).idle();
				open(shadowOf(app).getNextStartedActivity());
			}
		}
	}

	/**
	 * Sends a C2DM broadcast ("ACTION", "key=value"...) as the C2DM service would, and runs the
	 * service that the manifest's receiver starts with it, as the phone would.
	 */
	static void send(String... broadcast) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent c2dm = new Intent("com.google.android.c2dm.intent." + broadcast[0]);
		c2dm.addCategory(app.getPackageName());
		for (int i = 1; i < broadcast.length; i++) {
			String[] extra = broadcast[i].split("=", 2);
			c2dm.putExtra(extra[0], extra[1]);
		}
		System.out.println("\nC2DM sends " + describe(c2dm));
		app.sendBroadcast(c2dm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
		await(() -> shadowOf(service).isStoppedBySelf() ? service : null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 10 s for a result, as the app's own threads work on. */
	static <T> T await(Callable<T> result) throws Exception {
		for (int waited = 0; waited < 10000; waited += 50) {
			T value = result.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing came in 10 s");
	}

	private static String describe(Intent intent) {
		return (intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName())
				+ " " + extras(intent);
	}

	private static String extras(Intent intent) {
		return intent.getExtras() == null ? "{}" : intent.getExtras().toString();
	}
}
