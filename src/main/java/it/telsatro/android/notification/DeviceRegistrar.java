package it.telsatro.android.notification;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers this device's C2DM id with the app's server, over HTTP.
 */
public class DeviceRegistrar {
	private static final String TAG = "DeviceRegistrar";

	/** The C2DM sender; SplashScreen sets it. */
	public static String SENDER_ID;
	/** Sent to the server with each registration; SplashScreen sets it. */
	public static String DEVICE_TYPE;
	/** The registration server's address, on the app's own host unless set otherwise. */
	public static String SERVER_URL = "http://www.appdata.example/world/it_IT/webservices/c2dm";

	/** Throws when the server does not take the registration or cannot be reached. */
	public static void registerWithServer(Context context, String registrationId, String taId)
			throws IOException {
		post("/register", "deviceRegistrationID=" + encode(registrationId) + "&taId=" + encode(taId)
				+ "&deviceType=" + encode(DEVICE_TYPE));
	}

	public static void unregisterWithServer(Context context, String registrationId) {
		try {
			post("/unregister", "deviceRegistrationID=" + encode(registrationId));
		} catch (IOException e) {
			Log.w(TAG, "unregistration with server failed", e);
		}
	}

	private static void post(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException(path + ": server answered " + status);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
