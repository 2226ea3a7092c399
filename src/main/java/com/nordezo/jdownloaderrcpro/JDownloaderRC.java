/*
 * Builds a two-tab host with Downloads first and RSS second; each tab runs its activity from an
 * Intent. The TabHost and the RSS tab's indicator are kept in static fields, so other code can
 * call enableTab to hide or show the RSS tab of the latest launcher. Before onCreate runs,
 * enableTab does nothing.
 */
package com.nordezo.jdownloaderrcpro;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordezo.jdownloaderrcrss.JDownloaderRCRSS;

/**
 * Launcher: hosts the Downloads tab (JDownloaderRCClient) and the RSS tab (JDownloaderRCRSS).
 */
public class JDownloaderRC extends TabActivity {

	/**
	 * Index of the first tab added in onCreate; the order of the addTab calls fixes it.
	 */
	private static final int TAB_DOWNLOADS = 0;
	/**
	 * Static, so that the client can show or hide the RSS tab through enableTab.
	 */
	private static TabHost mTabHost = null;
	/**
	 * Set by onCreate and null until then, which enableTab treats as nothing to do.
	 */
	private static View mRssIndicator = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the addTab calls, because addTab adds its tab through this field.
		mTabHost = getTabHost();
		addTab("downloads", R.string.tab_downloads, JDownloaderRCClient.class);
		// Only the RSS indicator is kept, because only that tab can be hidden.
		mRssIndicator = addTab("rss", R.string.tab_rss, JDownloaderRCRSS.class);
	}

	// adds a tab with a text indicator and returns the indicator
	private View addTab(String tag, int label, Class<?> activity) {
		// A plain TextView serves as the indicator, so it can later be hidden with setVisibility.
		TextView indicator = new TextView(this);
		indicator.setText(label);
		indicator.setGravity(Gravity.CENTER);
		indicator.setPadding(8, 12, 8, 12);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator)
				.setContent(new Intent(this, activity)));
		return indicator;
	}

	/**
	 * Shows or hides the RSS tab. Hiding it while it is shown goes back to the Downloads tab.
	 */
	public static void enableTab(boolean show) {
		if (mRssIndicator == null)
			return;
		// Switching tabs first means the user is never left on a tab whose indicator is gone.
		if (!show && mTabHost.getCurrentTab() != TAB_DOWNLOADS)
			mTabHost.setCurrentTab(TAB_DOWNLOADS);
		mRssIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
