/*
 * Stand-in for the app's main screen, whose library is not part of this project: shows the url
 * and the activity2open it was opened with.
 */
package it.telsatro.android.skeletonapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Skeleton extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		Bundle extras = getIntent().getExtras();
		text.setText(extras.getString("url") + "\nactivity2open: " + extras.get("activity2open"));
		setContentView(text);
	}
}
