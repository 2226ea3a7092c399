/*
 * Only inflates the news layout; it reads no settings and returns no result.
 */
package com.nordezo.jdownloaderrcpro;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows what is new in this version. JDownloaderRCClient.checkNews opens it once per news version.
 */
public class News extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
	}
}
