/*
 * Stand-in for the C2DM client library (not part of this project): the service that hands each
 * C2DM broadcast to the app's callbacks, on its own worker thread.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
	private static final String TAG = "C2DMBaseReceiver";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public void onRegistered(Context context, String registrationId) throws IOException {
		C2DMessaging.setRegistrationId(context, registrationId);
	}

	public void onUnregistered(Context context) {
		C2DMessaging.setRegistrationId(context, "");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (C2DMessaging.RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (C2DMessaging.REGISTRATION.equals(intent.getAction())) {
			if (intent.getStringExtra("error") != null) {
				onError(context, intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context);
			} else {
				try {
					onRegistered(context, intent.getStringExtra("registration_id"));
				} catch (IOException e) {
					Log.e(TAG, "onRegistered failed", e);
				}
			}
		}
	}
}
