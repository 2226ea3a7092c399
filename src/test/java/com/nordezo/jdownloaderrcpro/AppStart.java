/*
 * Starts the app under Robolectric against whatever server the saved settings name and waits for
 * the first refresh. It then prints the status line, the global info line and two lines for each
 * package row. It asserts nothing and serves only to watch the app's output.
 */
package com.nordezo.jdownloaderrcpro;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: Robolectric plays the host. It starts the launcher and the Downloads tab as
 * Android would, against the server in the settings (by default 127.0.0.1:10025), lets the first
 * refresh finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		// No stub is started here, so the client talks to the server named in the settings.
		JDownloaderRCClient client = AppTestBase.startClient();
		System.out.println("status   : " + text(client.findViewById(R.id.TextViewStatus)));
		System.out.println("infos    : " + text(client.findViewById(R.id.TextViewGlobalInfos)));
		ListView list = (ListView) client.findViewById(R.id.ListViewPackages);
		ListAdapter packages = list.getAdapter();
		// The check packages != null makes the loop print nothing when the list was never given an
		// adapter.
		for (int i = 0; packages != null && i < packages.getCount(); i++) {
			// Each row is built fresh with no view to reuse, the same call the list makes to draw
			// it.
			View row = packages.getView(i, null, list);
			System.out.println("package  : " + text(row.findViewById(R.id.packages)));
			System.out.println("           " + text(row.findViewById(R.id.info)));
		}
	}

	/**
	 * Every view passed in must be a TextView; anything else throws ClassCastException.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
