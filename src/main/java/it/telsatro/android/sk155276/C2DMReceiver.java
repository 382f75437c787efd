/*
 * Turns push-service callbacks into app behaviour: incoming messages become status-bar
 * notifications, and registration changes are reported to the app's own server through
 * DeviceRegistrar. The registration, unregistration and error paths share the app's private
 * preferences, named after the package. Each of them resets "registrationMessage" to an empty
 * string and broadcasts the updatecheckbox intent, so any screen listening can refresh its state.
 * The registration path reads the "taId" value, which SplashScreen writes before this service is
 * normally reached. Errors that have a known id are reported to the user as long toasts.
 */
package it.telsatro.android.sk155276;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;

import it.telsatro.android.notification.DeviceRegistrar;
import it.telsatro.android.notification.LauncherUtils;

import java.io.IOException;

public class C2DMReceiver extends C2DMBaseReceiver {
	private static final String TAG = "C2DMReceiver";
	/**
	 * The Handler binds to the looper of the thread that builds this service. Toasts posted to it
	 * therefore run on that thread, not on the thread that calls onError.
	 */
	private Handler handler = new Handler();

	public C2DMReceiver() {
		// The static sender id is read only when an instance is constructed. SplashScreen.onCreate
		// has to assign it before the service is first created, or the old value is used.
		super(DeviceRegistrar.SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// A message without extras is ignored and no notification is shown.
		Bundle extras = intent.getExtras();

		if (extras != null) {
			Log.d(TAG, "received message - extras: " + extras.toString());

			// Bundle.getString returns null for a missing key, so a message or title that was not
			// sent is passed on as null.
			String message = extras.getString("message");
			String title = extras.getString("title");

			Intent launchIntent = LauncherUtils.getLaunchIntent(context,extras);
			LauncherUtils.generateNotification(context, message, title,launchIntent, R.drawable.icon);

		}
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.w(TAG, "error with C2DM receiver: " + errorId);
		SharedPreferences prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registrationMessage", "");
		editor.commit();
		Log.d(TAG,"send updatecheckbox");
		context.sendBroadcast(new Intent("it.telsatro.android.skeletonapp.updatecheckbox"));

		String msgPrefix = getString(R.string.notificationFails);

		// Only these five error ids produce a toast, each built as the shared failure prefix plus
		// a specific string. Any other id only clears the preference and broadcasts.
		if ("ACCOUNT_MISSING".equals(errorId)) {
			handler.post(new DisplayToast(msgPrefix
					+ getString(R.string.accountNeededToast), context));
		} else if ("AUTHENTICATION_FAILED".equals(errorId)) {
			handler.post(new DisplayToast(msgPrefix
					+ getString(R.string.accountNotValidToast), context));
		} else if ("TOO_MANY_REGISTRATIONS".equals(errorId)) {
			handler.post(new DisplayToast(msgPrefix
					+ getString(R.string.tooMuchApps), context));
		} else if ("INVALID_SENDER".equals(errorId)) {
			handler.post(new DisplayToast(msgPrefix
					+ getString(R.string.tryLater), context));
		} else if ("PHONE_REGISTRATION_ERROR".equals(errorId)) {
			handler.post(new DisplayToast(msgPrefix
					+ getString(R.string.notificationUnsupported), context));
		}
	}

	@Override
	public void onRegistered(Context context, String registrationId)
			throws IOException {
		super.onRegistered(context, registrationId);
		Log.d(TAG,
				"successfully registered with C2DM server; registrationId: "
						+ registrationId);

		SharedPreferences prefs = context.getSharedPreferences(
				getPackageName(), Context.MODE_PRIVATE);
		// This is null if SplashScreen has not stored a taId yet.
		String taId = prefs.getString("taId", null);

		// If the server call throws anything, the device is unregistered from the push service, so
		// it does not stay registered while the server does not know it.
		try {
			DeviceRegistrar.registerWithServer(context, registrationId, taId);
		} catch (Exception e) {
			C2DMessaging.unregister(context);
		}

		// The preference is cleared and the broadcast sent whether or not the server registration
		// succeeded.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registrationMessage", "");
		editor.commit();
		Log.d(TAG,"send updatecheckbox");
		context.sendBroadcast(new Intent("it.telsatro.android.skeletonapp.updatecheckbox"));

	}

	@Override
	public void onUnregistered(Context context) {
		// Reads the registration id before the base class clears it.
		String deviceRegistrationID = C2DMessaging.getRegistrationId(this);
		super.onUnregistered(context);
		Log.d(TAG, "successfully unregistered with C2DM server");
		// Uses the id captured before super cleared it, so the server can drop that exact
		// registration.
		DeviceRegistrar.unregisterWithServer(context, deviceRegistrationID);

		SharedPreferences prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registrationMessage", "");
		editor.commit();
		Log.d(TAG,"send updatecheckbox");
		context.sendBroadcast(new Intent("it.telsatro.android.skeletonapp.updatecheckbox"));
	}

	/**
	 * Carries a message and its context across to the handler's thread, where run shows the toast
	 * for Toast.LENGTH_LONG.
	 */
	private class DisplayToast implements Runnable {
		String mText;
		Context mContext;

		public DisplayToast(String text, Context context) {
			mText = text;
			mContext = context;
		}

		public void run() {
			Toast.makeText(mContext, mText, Toast.LENGTH_LONG).show();

		}
	}

}
