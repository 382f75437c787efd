/*
 * Tests SplashScreen under Robolectric: a launch stores taId and opens Skeleton with a url and an
 * index for activity2open, and pressing back during the wait opens nothing.
 */
package it.telsatro.android.sk155276;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Test
	public void launchStoresTaIdAndOpensSkeletonWithTheIndexOfActivity2open() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		// A copy of the launch intent is used each time, so the extras of one open do not carry
		// into the next.
		Intent opened = AppStart.open(new Intent(launch).putExtra("activity2open", "ProductsActivity"));

		assertEquals("155276", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
				.getString("taId", null));
		assertEquals("it.telsatro.android.skeletonapp.Skeleton", opened.getComponent().getClassName());
		assertEquals("http://www.appdata.example/world/it_IT/webservices/tab/getdataappmobile/tabId/155276/pack/sample-pack",
				opened.getStringExtra("url"));
		// getIntExtra defaults to 0, so 2 here and -1 below show the name was mapped; CartActivity
		// is expected to give -1.
		assertEquals(2, opened.getIntExtra("activity2open", 0));
		opened = AppStart.open(new Intent(launch).putExtra("activity2open", "CartActivity"));
		assertEquals(-1, opened.getIntExtra("activity2open", 0));
	}

	@Test
	public void backDuringTheWaitOpensNothing() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.onBackPressed();
		// The sleep is in real time; the test relies on anything SplashScreen would start after
		// its wait being started within 5.5 s.
		Thread.sleep(5500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
