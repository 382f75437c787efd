/*
 * Shows a splash layout, then hands off to the Skeleton activity. In onCreate it first sets
 * DeviceRegistrar's static sender id and device type, then stores "taId" in the package-named
 * preferences for C2DMReceiver. A background thread waits about five seconds, finishes this
 * activity and starts Skeleton with a fixed "url" extra. If the launching intent named a screen in
 * "activity2open", that name is forwarded as its index in the menu list. Interruption and any
 * other Throwable also launch Skeleton at once. Leaving the activity during the wait launches
 * nothing.
 */
package it.telsatro.android.sk155276;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import it.telsatro.android.notification.DeviceRegistrar;

import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends Activity {
	/**
	 * The list position is what Skeleton receives, for example "NewsActivity" gives 4. A name not
	 * in the list gives -1 from indexOf.
	 */
	private static final List<String> menu = new ArrayList<String>() {
		private static final long serialVersionUID = -7032915613002017616L;

		{
			add("Skeleton");                              // 0
			add("ContactsActivity");                      // 1
			add("ProductsActivity");                      // 2
			add("PhotogalleryActivity");                  // 3
			add("NewsActivity");                          // 4
			add("AltroActivity");                         // 5
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// These statics are read later by C2DMReceiver's constructor and DeviceRegistrar, so they
		// are assigned before any other setup.
		DeviceRegistrar.SENDER_ID = "YOUR_GCM_SENDER_ID";
		DeviceRegistrar.DEVICE_TYPE = "GCM";

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);
		final Context appContext = getApplicationContext();

		SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Overwritten on every launch, so onRegistered always finds this value after the splash
		// has run once.
		editor.putString("taId","155276");
		editor.commit();

		// With FEATURE_NO_TITLE the title view can be missing, hence the null checks before
		// restyling its parent.
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
			ViewParent parent = titleView.getParent();
			if (parent != null && (parent instanceof View)) {
				((View) parent).setBackgroundResource(R.drawable.bga_top);
			}
		}

		Thread splashThread = new Thread() {
			@Override
			public void run() {

				// Fifty sleeps of 100 ms make the 5000 ms wait. Checking after each sleep means
				// leaving the screen stops the hand-off within about 100 ms.
				int waited = 0;
				while (waited < 5000) {
					try {

						sleep(100);
						waited += 100;
						if (isFinishing() || isDestroyed()) {
							// Left with Back, or destroyed: open nothing and let the activity go.
							return;
						}
					} catch (InterruptedException e) {
						// An interrupt ends the wait early and launches Skeleton at once with the
						// same extras as the normal path.
						SplashScreen.this.finish();
						Intent i = new Intent();
						// The current time in milliseconds gives each launch intent a different
						// action string.
						i.setAction("actionstring" + System.currentTimeMillis());
						i.putExtra("url","http://www.appdata.example/world/it_IT/webservices/tab/getdataappmobile/tabId/155276/pack/sample-pack");

						if(getIntent().hasExtra("activity2open")){
							i.putExtra("activity2open", menu.indexOf(getIntent().getStringExtra("activity2open")));
							Log.d("SplashScreen", getIntent().getStringExtra("activity2open"));
						}else{
							Log.d("SplashScreen", "NO activity2open");
						}
						i.setClassName(appContext ,"it.telsatro.android.skeletonapp.Skeleton");
						startActivity(i);
						return;
					}catch (Throwable e) {
						// Skeleton is still launched, then the error is rethrown so the thread
						// ends with it.
						SplashScreen.this.finish();
						Intent i = new Intent();
						i.setAction("actionstring" + System.currentTimeMillis());
						i.putExtra("url","http://www.appdata.example/world/it_IT/webservices/tab/getdataappmobile/tabId/155276/pack/sample-pack");
						if(getIntent().hasExtra("activity2open")){
							i.putExtra("activity2open", menu.indexOf(getIntent().getStringExtra("activity2open")));
							Log.d("SplashScreen", getIntent().getStringExtra("activity2open"));
						}else{
							Log.d("SplashScreen", "NO activity2open");
						}
						i.setClassName(appContext,"it.telsatro.android.skeletonapp.Skeleton");
						startActivity(i);

						throw e;
					}
				}

				// This is the normal path, reached after the full wait.
				SplashScreen.this.finish();
				Intent i = new Intent();
				i.setAction("actionstring" + System.currentTimeMillis());
				i.putExtra("url","http://www.appdata.example/world/it_IT/webservices/tab/getdataappmobile/tabId/155276/pack/sample-pack");
				if(getIntent().hasExtra("activity2open")){
					i.putExtra("activity2open", menu.indexOf(getIntent().getStringExtra("activity2open")));
					Log.d("SplashScreen", getIntent().getStringExtra("activity2open"));
				}else{
					Log.d("SplashScreen", "NO activity2open");
				}
				i.setClassName(appContext,"it.telsatro.android.skeletonapp.Skeleton");
				startActivity(i);

			}
		};
		// onCreate returns at once, so the splash layout stays visible while the thread waits.
		splashThread.start();
	}
}
