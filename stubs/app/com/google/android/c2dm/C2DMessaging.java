/*
 * Stand-in for the C2DM client library (not part of this project): keeps this app's registration
 * id and sends the phone's C2DM service its requests. That service is the phone's own: under
 * Robolectric a request is only recorded as a started service.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class C2DMessaging {
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
	private static final String REGISTRATION_ID = "registrationId";

	/** The stored registration id; empty when there is none. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
	}

	/** Asks the C2DM service to drop this app's registration; it answers with a REGISTRATION broadcast. */
	public static void unregister(Context context) {
		Intent request = new Intent(UNREGISTER);
		request.setPackage("com.google.android.gsf");
		request.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		context.startService(request);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
	}
}
