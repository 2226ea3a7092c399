/*
 * Lets the user edit connection, refresh, notification, display and tab settings. onCreate fills
 * every field from the shared preferences. The Save button writes them all back through one
 * editor, commits, returns RESULT_OK and finishes, so the caller can reload and refresh with the
 * new values.
 */
package com.nordezo.jdownloaderrcpro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * Settings screen. It edits the settings that JDownloaderRCClient.loadingConfig reads, in the
 * same preferences file, under the same keys and with the same defaults.
 */
public class Config extends Activity {

	/**
	 * Opened in onCreate; the Save listener writes through it later.
	 */
	SharedPreferences settings;
	private EditText mIp;
	private EditText mPort;
	private EditText mRefreshDelay;
	private CheckBox mShortView;
	private CheckBox mNotify;
	private CheckBox mNotifySound;
	private CheckBox mNotifyVibrate;
	private CheckBox mAutoRefresh;
	private CheckBox mShowTab;
	private Spinner mFontSize;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
		// Mode 0 is private mode; PREFS names the file the client also reads.
		settings = getSharedPreferences(JDownloaderRCClient.PREFS, 0);

		mIp = (EditText) findViewById(R.id.EditTextIp);
		mPort = (EditText) findViewById(R.id.EditTextPort);
		mRefreshDelay = (EditText) findViewById(R.id.EditTextRefreshDelay);
		mShortView = (CheckBox) findViewById(R.id.CheckBoxShortView);
		mNotify = (CheckBox) findViewById(R.id.CheckBoxNotify);
		mNotifySound = (CheckBox) findViewById(R.id.CheckBoxNotifySound);
		mNotifyVibrate = (CheckBox) findViewById(R.id.CheckBoxNotifyVibrate);
		mAutoRefresh = (CheckBox) findViewById(R.id.CheckBoxAutoRefresh);
		mShowTab = (CheckBox) findViewById(R.id.CheckBoxShowTab);
		mFontSize = (Spinner) findViewById(R.id.SpinnerFontSize);

		// These fallbacks must stay equal to the client's, as the class comment requires; for
		// example, the port shows 10025 until one is saved.
		mIp.setText(settings.getString("ip", "127.0.0.1"));
		mPort.setText(String.valueOf(settings.getInt("port", 10025)));
		// The default 60 * 1000 shows as 60000.
		mRefreshDelay.setText(String.valueOf(settings.getInt("refreshDelay", 60 * 1000)));
		mShortView.setChecked(settings.getBoolean("shortview", false));
		mNotify.setChecked(settings.getBoolean("notify", true));
		mNotifySound.setChecked(settings.getBoolean("notify_sound", false));
		mNotifyVibrate.setChecked(settings.getBoolean("notify_vibrate", false));
		mAutoRefresh.setChecked(settings.getBoolean("autoRefresh", true));
		mShowTab.setChecked(settings.getBoolean("showTab", true));
		String[] sizes = getResources().getStringArray(R.array.font_sizes);
		// The spinner is placed at the stored label's index in R.array.font_sizes, so a stored
		// name has to be an entry of that array, such as "Medium".
		mFontSize.setSelection(Arrays.asList(sizes).indexOf(settings.getString("fontSize", "Medium")));

		Button buttonSave = (Button) findViewById(R.id.ButtonSave);
		buttonSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				// The host is trimmed, so spaces typed around it are not stored.
				editor.putString("ip", mIp.getText().toString().trim());
				// An empty number field keeps the stored value.
				if (mPort.getText().length() > 0)
					editor.putInt("port", Integer.parseInt(mPort.getText().toString()));
				// Same rule as the port: an empty delay field leaves the saved delay, for example
				// 30000, in place.
				if (mRefreshDelay.getText().length() > 0)
					editor.putInt("refreshDelay", Integer.parseInt(mRefreshDelay.getText().toString()));
				editor.putBoolean("shortview", mShortView.isChecked());
				editor.putBoolean("notify", mNotify.isChecked());
				editor.putBoolean("notify_sound", mNotifySound.isChecked());
				editor.putBoolean("notify_vibrate", mNotifyVibrate.isChecked());
				editor.putBoolean("autoRefresh", mAutoRefresh.isChecked());
				editor.putBoolean("showTab", mShowTab.isChecked());
				// Stores the label text, not the position, because that text is what the indexOf
				// lookup in onCreate reads back.
				editor.putString("fontSize", mFontSize.getSelectedItem().toString());
				// commit writes synchronously, so the settings are stored before the result
				// reaches the caller and it reloads them.
				editor.commit();
				// Set on every save, even when nothing changed.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
