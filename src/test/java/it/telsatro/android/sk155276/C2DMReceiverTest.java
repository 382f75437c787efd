/*
 * Tests the app's C2DM receiver service under Robolectric by sending C2DM broadcasts through
 * AppStart.send and checking the notifications, toasts, registration server requests and stored
 * state that result. Before each test a local HTTP server records every request as path?form,
 * answers 200, and DeviceRegistrar is pointed at it. registrationMessage is set to "registering"
 * before each test, so that assertCleared can check that handling a REGISTRATION broadcast empties
 * it and sends the updatecheckbox broadcast.
 */
package it.telsatro.android.sk155276;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import it.telsatro.android.notification.DeviceRegistrar;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	/** What the registration server was asked: path?form. */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back for SERVER_URL; a backlog of 0 takes
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The form is stored as sent, still URL-encoded, so the expected strings below compare
			// encoded values.
			requests.add(exchange.getRequestURI().getPath() + "?" + new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// SERVER_URL is static, so it must be set again for each test's new port.
		DeviceRegistrar.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
		// commit writes synchronously, so the service run by AppStart.send reads the value.
		prefs.edit().putString("registrationMessage", "registering").commit();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void pushMessagePostsNotificationThatOpensSplashScreenWithItsExtras() throws Exception {
		AppStart.send("RECEIVE", "title=Nuovi prodotti", "message=Arrivati oggi", "activity2open=ProductsActivity");

		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Nuovi prodotti", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Arrivati oggi", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		// getSavedIntent gives the intent the PendingIntent was built with, so no activity has to
		// be started to check its target and extras.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
		assertEquals("ProductsActivity", tap.getStringExtra("activity2open"));
	}

	@Test
	public void messageWithoutExtrasPostsNothing() throws Exception {
		AppStart.send("RECEIVE");

		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void registeredSendsIdWithTaIdAndDeviceTypeToServer() throws Exception {
		// Opening the launcher first lets SplashScreen store taId, which is how 155276 gets into
		// the register form.
		AppStart.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

		AppStart.send("REGISTRATION", "registration_id=dev-1");

		assertEquals(List.of("/register?deviceRegistrationID=dev-1&taId=155276&deviceType=GCM"), requests);
		// No started service means no UNREGISTER request went out, since the server accepted the
		// id.
		assertNull(shadowOf(app).getNextStartedService());
		assertCleared();
	}

	@Test
	public void registeredUnregistersFromC2DMWhenServerCannotBeReached() throws Exception {
		// With the server stopped, the POST fails with an IOException, and the app is expected to
		// answer with an UNREGISTER request to C2DM.
		server.stop(0);

		AppStart.send("REGISTRATION", "registration_id=dev-3");

		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		assertCleared();
	}

	@Test
	public void registrationErrorShowsToastOnlyForKnownIds() throws Exception {
		AppStart.send("REGISTRATION", "error=ACCOUNT_MISSING");

		assertEquals(app.getString(R.string.notificationFails) + app.getString(R.string.accountNeededToast),
				ShadowToast.getTextOfLatestToast());
		assertCleared();

		// Reset, since the first assertCleared checked that registrationMessage was emptied.
		prefs.edit().putString("registrationMessage", "registering").commit();
		AppStart.send("REGISTRATION", "error=SERVICE_NOT_AVAILABLE");

		// The count stays at 1: SERVICE_NOT_AVAILABLE is not expected to show a toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertCleared();
	}

	@Test
	public void unregisteredAsksServerToDropTheRegisteredId() throws Exception {
		AppStart.send("REGISTRATION", "registration_id=dev-2");

		AppStart.send("REGISTRATION", "unregistered=true");

		// requests.get(0) is the /register call for dev-2, so the unregister must send the id
		// stored by that call.
		assertEquals("/unregister?deviceRegistrationID=dev-2", requests.get(1));
		assertCleared();
	}

	private void assertCleared() {
		assertEquals("", prefs.getString("registrationMessage", null));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals("it.telsatro.android.skeletonapp.updatecheckbox", broadcasts.get(broadcasts.size() - 1).getAction());
		// Clearing lets a later assertCleared in the same test check only the broadcasts sent
		// after this one.
		shadowOf(app).clearBroadcastIntents();
	}
}
