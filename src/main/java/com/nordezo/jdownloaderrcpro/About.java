/*
 * Displays the app name followed by the installed versionName, which it reads from the package
 * manager when the screen is created.
 */
package com.nordezo.jdownloaderrcpro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class About extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Starts empty, so a failed lookup still shows the app name with a trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView tv_name = (TextView) findViewById(R.id.TextViewAboutName);
		tv_name.setText(getResources().getString(R.string.app_name) + " " + version);
	}
}
