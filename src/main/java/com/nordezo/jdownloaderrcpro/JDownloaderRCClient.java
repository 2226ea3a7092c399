/*
 * JDownloaderRCClient is the screen that shows the remote download server's status and package
 * list, and sends it commands picked from the options menu. A Handler runs a self-reposting
 * Runnable that starts an updateTask, using a shorter or longer delay depending on whether the
 * screen is paused. The task fetches speed, status, counts and packages through the shared api
 * object, then repaints the views on the UI thread. It also raises a notification when a package
 * reaches 100 percent. Settings from SharedPreferences set the host, the refresh delays, the view
 * mode and notification options; reloading them also re-points the api.
 */
package com.nordezo.jdownloaderrcpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordezo.jdownloaderrc_api.DownloadPackage;
import com.nordezo.jdownloaderrc_api.JDownloader_API_NIGHTLY;
import com.nordezo.jdownloaderrc_api.JDownloader_API_STABLE;
import com.nordezo.jdownloaderrc_api.Jdownloader_API;
import com.nordezo.jdownloaderrc_api.PackageAdapter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lifecycle callbacks start, slow down and stop the refresh chain. Menu actions call the api
 * directly on the UI thread and store failures in lastError.
 */
public class JDownloaderRCClient extends Activity  {

	public static final String TAG = "JDdownloaderRCPro";
	private NotificationManager mNotificationManager;
	/**
	 * Zero means the server's remote-control version has not been read yet; the first refresh
	 * fills it in and chooses the api flavour.
	 */
	private int JDownloaderRC_version = 0;
	/**
	 * Threshold for the api choice: a server reporting a version above 9568 gets the nightly api,
	 * and 9568 or below keeps the stable one.
	 */
	private int JDownloaderRC_Stable_version = 9568;
	// ///////////////////
	// ADAPTER
	// ////
	private PackageAdapter adapter = null;
	/**
	 * Every completion notification uses this one id, so a newer one replaces the one already
	 * shown.
	 */
	private final int JDownloaderRC_ID = 1;
	/**
	 * Item ids matched in onOptionsItemSelected; each must be distinct.
	 */
	private final int MENU_UPDATE = 0;
	private final int MENU_TOGGLE = 1;
	private final int MENU_RESTART = 2;
	private final int MENU_RECONNECT = 3;
	private final int MENU_ADDLINKS = 4;
	private final int MENU_CONFIG = 5;
	private final int MENU_ACTIVATE_PREMIUM = 6;
	private final int MENU_DESACTIVATE_PREMIUM = 7;
	private final int MENU_SHUTDOWN = 8;
	private final int MENU_DOWNLOADSPEED = 9;
	private final int MENU_DOWNLOADMAX = 10;
	private final int MENU_ABOUT = 11;
	private final int MENU_PAUSE = 12;
	private final int MENU_RSS = 13;
	
	final static String PREFS = "JdownloaderRCPrefsFile";
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on RESULT_CONFIG.
	 */
	private final int RESULT_CONFIG = 0;
	private final int SHOW_ABOUT = 1;
	private final int SHOW_NEWS = 2;
	private com.nordezo.jdownloaderrc_api.Package mpackage;
	/**
	 * Package list from the previous successful refresh, kept as the baseline to detect packages
	 * that just reached 100 percent.
	 */
	private com.nordezo.jdownloaderrc_api.Package mpackageOld;
	// FOR NOTIFICATION PACKAGE IS DONE
	private String speed;
	private String downloadstatus = "unknown";
	private String currentcount;
	private String finishedcount;
	private Handler mHandler;

	// TIMER
	boolean timerRunning = false;
	/**
	 * True between onPause and onResume; it makes the refresh use the long delay and fetch only
	 * the current list.
	 */
	private boolean isPaused = false;

	// ERROR
	String lastError = null;

	private ProgressBar pg_loading = null;
	private TextView tv_status = null;
	private TextView tv_globalinfos = null;

	// PREFERENCES
	private boolean showTab = true;
	private String jdownloader_ip;
	private int jdownloader_port;
	/**
	 * Milliseconds between refreshes while visible; it is replaced by the "refreshDelay"
	 * preference in loadingConfig.
	 */
	private int timerDelay = 60 * 1000; // 1 minute
	/**
	 * Delay used while paused, so a hidden screen polls the server only every 15 minutes.
	 */
	private int timerDelayOnPause = 15 * 60 * 1000; // 15 minutes
	private boolean shortView = false;
	private boolean notify = true;
	private boolean notifySound = false;
	private boolean notifyVibrate = false;
	private String fontSize;
	private boolean autoRefresh = true;
	SharedPreferences settings;

	
	// ////////////////////////////
	// JDOWNLOADER API REQUEST FIELDS
	private static Jdownloader_API api;
	private boolean showNews = false;
	/**
	 * Preference key for the news flag; a new key value makes the news show again once for every
	 * user.
	 */
	private String showNewsVersion = "shownews.0.1.1";

	final long mStartTime = 0;

	/**
	 * Loads settings before the timer is scheduled, because timerDelay and the api host come from
	 * them. onResume then replaces the pending post with a 500 ms one.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_client);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		tv_status = (TextView) findViewById(R.id.TextViewStatus);
		pg_loading = (ProgressBar) findViewById(R.id.ProgressBarLoading);
		tv_globalinfos = (TextView) findViewById(R.id.TextViewGlobalInfos);
		loadingConfig();
		checkNews();

		mHandler = new Handler();

		mHandler.postDelayed(mUpdateTimeTask, timerDelay);
	}

	/**
	 * Runs only while the flag is true, then saves false under showNewsVersion so the news opens
	 * once per key.
	 */
	protected void checkNews(){
		if (showNews){
			// need to start News activity to show the News
			try {
				Intent i = new Intent(this, News.class);
				startActivityForResult(i, SHOW_NEWS);
				// Update preferences !
				settings = getSharedPreferences(PREFS, 0);
				showNews = false;
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(showNewsVersion, false);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 
	 * TIMER MANAGEMENT
	 * 
	 */

	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "JDdownloaderRCPro : OnPause, stopping timer");
		// Set before pauseTimer so a refresh that is already scheduled also reposts itself with
		// the long delay.
		isPaused = true;
		pauseTimer();
	}

	/**
	 * Reschedules the refresh at the paused delay instead of cancelling it, so polling continues
	 * slowly in the background.
	 */
	public void onStop(Bundle savedInstanceState) {
		super.onStop();
		Log.i(TAG, "JDdownloaderRCPro : onStop, stopping timer");
		pauseTimer();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// Applies the stored tab preference each time the screen becomes visible.
		JDownloaderRC.enableTab(showTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		Log.i(TAG, "onResume : initTimer to 500ms");
		// Cancels any pending refresh and runs one after 500 ms, so returning to the screen shows
		// fresh data almost at once.
		initTimer(500);
	}

	public void onFreeze(Bundle savedInstanceState) {

	}

	public void onRestart(Bundle savedInstanceState) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The refresh reposts itself: stop it with the screen.
		if (mHandler != null)
			mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * Also used after the Config screen returns, so every field here must stay safe to re-read
	 * while the screen is live.
	 */
	private void loadingConfig() {
		try {
			settings = getSharedPreferences(PREFS, 0);
			showTab = settings.getBoolean("showTab", true);
			Log.i(TAG, "Loading showtab " + showTab);
			jdownloader_ip = settings.getString("ip", "127.0.0.1");
			jdownloader_port = settings.getInt("port", 10025);
			timerDelay = settings.getInt("refreshDelay", 60 * 1000);
			shortView = settings.getBoolean("shortview", false);
			notify = settings.getBoolean("notify", true);
			notifySound = settings.getBoolean("notify_sound", false);
			notifyVibrate = settings.getBoolean("notify_vibrate", false);
			autoRefresh = settings.getBoolean("autoRefresh", true);
			showNews = settings.getBoolean(showNewsVersion, true);  // NEWS SHOW DEFAULT TO TRUE !
			fontSize = settings.getString("fontSize", "Medium");
			// Set Api in stable mode by default
			if (api == null)
				api = new JDownloader_API_STABLE(jdownloader_ip, jdownloader_port);
			else {
				// Keeps the existing api instance, whether stable or nightly, and only changes its
				// target, so the version choice is not lost.
				api.setIpServer(jdownloader_ip);
				api.setPortServer(jdownloader_port);
			}
		} catch (Exception e) {
			// A failure here goes to the status line and a toast; fields not yet read keep their
			// previous values.
			showError(e.getMessage());
		}
	}

	// API MANAGEMENT
	
	private void startDownload() {
		// Each command wrapper follows this pattern: clear lastError, call the api, toast the
		// reply, and on failure store only the message for the next refresh's onPostExecute to
		// show.
		try {
			lastError = null;
			String result = api.startDownload();
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}
	
	private void stopDownload() {
		try {
			lastError = null;
			String result = api.stopDownload();
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}
	
	private void toggleDownload() {
		try {
			lastError = null;
			String result = api.toggleDownload();
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}
	
	private void pauseDownload() {
		try {
			lastError = null;
			String result = api.pauseDownload();
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}
	
	private void restartJdownloader() {
		try {
			lastError = null;
			String result = api.restart();
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}
	
	private void reconnectJdownloader() {
		try {
			lastError = null;
			String result = api.reconnect();
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}
	
	private void shutdownJdownloader() {
		try {
			lastError = null;
			String result = api.shutdown();
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}
	
	/**
	 * Static because it uses only the static api; the add-links dialog calls it once per link it
	 * finds.
	 */
	public static boolean addLinks(String link) {
		try {
			// Decodes first, so links pasted already percent-encoded are not encoded twice.
			String link2 = URLDecoder.decode(link);
			if(link2.contains("?"))
				link2 = URLEncoder.encode(link2, "ISO-8859-1");
			// Returns whether the server took the link, so the caller counts only those.
			api.addLinks(link2);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private void activatePremium() {
		try {
			lastError = null;
			String result = api.setPremiumEnable(true);
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}
	
	private void desactivatePremium() {
		try {
			lastError = null;
			String result = api.setPremiumEnable(false);
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}
	
	private void setDownloadMax(String limit) {
		try {
			lastError = null;
			String result = api.setDownloadMax(limit);
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}
	
	private void setDownloadSpeedLimit(String limit) {
		try {
			lastError = null;
			String result = api.setDownloadSpeedLimit(limit);
			quickMessage(result);
		} catch (Exception e) {
			lastError = e.getMessage();
		}
	}

	//////////////////////////////////////////////////
	// MENU
	/////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Update, Config, RSS and About sit at the top level; the remaining commands are grouped
		// in the extras submenu, ordered 2 to 11.
		super.onCreateOptionsMenu(menu);
		menu.addSubMenu(0, MENU_UPDATE, 0, getResources().getString(
				R.string.menu_update)).setIcon(android.R.drawable.ic_menu_rotate);
		SubMenu optionMenu = menu.addSubMenu(getResources().getString(
				R.string.menu_extras));
		optionMenu.setIcon(R.drawable.ic_menu_more);
		optionMenu.add(0, MENU_ADDLINKS, 2, getResources().getString(
				R.string.menu_add_links));
		optionMenu.add(0, MENU_TOGGLE, 3, getResources().getString(
				R.string.menu_stop_start));
		optionMenu.add(0, MENU_PAUSE, 4, getResources().getString(
				R.string.menu_pause));
		optionMenu.add(0, MENU_RECONNECT, 5, getResources().getString(
				R.string.menu_reconnect));
		optionMenu.add(0, MENU_ACTIVATE_PREMIUM, 6, getResources().getString(
				R.string.menu_activate_premium));
		optionMenu.add(0, MENU_DESACTIVATE_PREMIUM, 7, getResources().getString(
				R.string.menu_desactivate_premium));
		optionMenu.add(0, MENU_DOWNLOADSPEED, 8, getResources().getString(
				R.string.menu_set_speed_limit));
		optionMenu.add(0, MENU_DOWNLOADMAX, 9, getResources().getString(
				R.string.menu_set_max_download));
		optionMenu.add(0, MENU_RESTART, 10, getResources().getString(
				R.string.menu_restart));
		optionMenu.add(0, MENU_SHUTDOWN, 11, getResources().getString(
				R.string.menu_shutdown));
		menu.addSubMenu(0, MENU_CONFIG, 0, getResources().getString(R.string.menu_config))
				.setIcon(android.R.drawable.ic_menu_preferences);
		menu.addSubMenu(0, MENU_RSS, 0, getResources().getString(R.string.menu_rss))
				.setIcon(android.R.drawable.ic_menu_manage);
		menu.addSubMenu(0, MENU_ABOUT, 0, getResources().getString(R.string.menu_about))
				.setIcon(android.R.drawable.ic_menu_help);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// State-changing commands are followed by a refresh so the screen reflects the server's
		// new state; dialogs act only when their button is pressed.
		switch (item.getItemId()) {
		case MENU_UPDATE:
			new updateTask().execute();
			return true;
		case MENU_TOGGLE:
			toggleDownload();
			new updateTask().execute();
			return true;
		case MENU_RESTART:
			restartJdownloader();
			return true;
		case MENU_RECONNECT:
			reconnectJdownloader();
			new updateTask().execute();
			return true;
		case MENU_ADDLINKS:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getResources().getString(R.string.menu_add_links));
			alert.setMessage(R.string.menu_add_links_message);
			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			alert.setView(input);
			
			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String value = input.getText().toString();
							Pattern p = Pattern.compile("(http://[^\\s|\\n|\\r|>]+)[\\s|\\n|\\r|>]?"); 
							Matcher m = p.matcher(value); 
							int nbLinks = 0;
							while (m.find()){
								// Only links that addLinks accepted count towards the number shown
								// in the toast.
								if (addLinks(m.group(1)))
									nbLinks++;
							}
							quickMessage(nbLinks + " " + getResources().getString(
								R.string.message_links_added));
						}
					});

			alert.show();
			
			// Schedules a refresh 5 seconds after the dialog opens, without waiting for the user's
			// answer.
			mHandler.postDelayed(mUpdateTimeTask, 5000);
			return true;

		case MENU_CONFIG:
			try {
				Intent i = new Intent(this, Config.class);
				startActivityForResult(i, RESULT_CONFIG);
			} catch (Exception e) {
				quickMessage(e.getMessage());
			}
			// Config breaks instead of returning, so control falls to the refresh after the
			// switch; the Config result is handled in onActivityResult.
			break;

		case MENU_ACTIVATE_PREMIUM:
			activatePremium();
			return true;		
		case MENU_DESACTIVATE_PREMIUM:
			desactivatePremium();
			return true;
		case MENU_SHUTDOWN:
			AlertDialog.Builder alertShutdown = new AlertDialog.Builder(this);
			alertShutdown.setTitle(getResources().getString(R.string.menu_shutdown));
			alertShutdown.setMessage(getResources().getString(R.string.menu_shutdown_warning_message));
			alertShutdown.setPositiveButton(getResources().getString(R.string.button_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							shutdownJdownloader();
						}
					});
			
			alertShutdown.setNegativeButton(getResources().getString(R.string.button_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							new updateTask().execute();
						}
					});
			
			alertShutdown.show();
			return true;
		case MENU_DOWNLOADSPEED:
			AlertDialog.Builder alertDownloadSpeed = new AlertDialog.Builder(this);
			alertDownloadSpeed.setTitle(getResources().getString(R.string.menu_set_speed_limit));
			alertDownloadSpeed.setMessage(getResources().getString(R.string.menu_set_speed_limit_message));
			// Set an EditText view to get user input
			final EditText inputSpeed = new EditText(this);
			alertDownloadSpeed.setView(inputSpeed);
			
			alertDownloadSpeed.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String value = inputSpeed.getText().toString();
							setDownloadSpeedLimit(value);
						}
					});

			alertDownloadSpeed.show();
			return true;
		case MENU_DOWNLOADMAX:
			AlertDialog.Builder alertDownloadMax = new AlertDialog.Builder(this);
			alertDownloadMax.setTitle(getResources().getString(R.string.menu_set_max_download));
			alertDownloadMax.setMessage(getResources().getString(R.string.menu_set_max_download_message));

			// Set an EditText view to get user input
			final EditText inputMax = new EditText(this);
			alertDownloadMax.setView(inputMax);
			
			alertDownloadMax.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String value = inputMax.getText().toString();
							setDownloadMax(value);
						}
					});

			alertDownloadMax.show();
			return true;
			
		case MENU_ABOUT:
			try {
				Intent i = new Intent(this, About.class);
				startActivityForResult(i, SHOW_ABOUT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		case MENU_PAUSE:
			pauseDownload();
			new updateTask().execute();
			return true;
		case MENU_RSS:
			// Flips the tab preference, saves it at once and applies it, so it survives restarts
			// without going through Config.
			showTab = !showTab;
			settings = getSharedPreferences(PREFS, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("showTab", showTab);
			editor.commit();
			JDownloaderRC.enableTab(showTab);
			return true;
		default:
			return false;
		}
		// Reached only by cases that break out of the switch, which here is MENU_CONFIG.
		new updateTask().execute();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any screen, and the About and News results, are
		// ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case RESULT_CONFIG:
				loadingConfig();
				Log.i(TAG, "showTab : " + showTab);
				JDownloaderRC.enableTab(showTab);
				try {
					// Drops the pending refresh and runs one after 500 ms, so a new host or delay
					// takes effect right away.
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.postDelayed(mUpdateTimeTask, 500);
				} catch (Exception e) {
					lastError = e.getMessage();
					if (lastError != null)
						showError(e.getMessage());
				}
				break;
			}
			break;
		}
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		// The refresh is started first; the delay chosen afterwards decides only when the next one
		// runs. With autoRefresh off the chain stops here until something posts the runnable
		// again.
		public void run() {
			new updateTask().execute();
			if(!autoRefresh) {
				Log.i(TAG, "mUpdateTimeTask run : no delay, no refresh");
			}
			else if(!isPaused) {
				Log.i(TAG, "mUpdateTimeTask run : short delay, not on pause");
				mHandler.postDelayed(this, timerDelay);
			}
			else {
				Log.i(TAG, "mUpdateTimeTask run : long delay, on pause");
				mHandler.postDelayed(this, timerDelayOnPause);
			}
		}
	};

	/**
	 * Removing the pending callback first keeps at most one post of this runnable queued from
	 * here; a delay of 0 runs it on the next loop pass.
	 */
	private void initTimer(int delay) {
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			if (delay == 0)
				mHandler.post(mUpdateTimeTask);
			else
				mHandler.postDelayed(mUpdateTimeTask, delay);
		}
	}

	/**
	 * Unlike initTimer, this always uses the paused delay, whatever the argument-free caller
	 * wants.
	 */
	private void pauseTimer() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, timerDelayOnPause);
		}
	}

	// ////////////////////////////////////////////////////////////
	private void showError(String message) {
		// Kept in lastError as well as shown, so the status line and the stored error match.
		lastError = message;
		tv_status.setText(lastError);
		// A null message gives the generic unknown-error toast; any other message gets the
		// connection hint appended.
		if (message == null || lastError == null)
			this.quickMessage(getResources().getString(R.string.message_error_unknown));
		else {
			this.quickMessage(lastError
					.concat("\n" + getResources().getString(
							R.string.message_error_connexion)));
		}
	}

	/**
	 * Uses the application context and a long duration, so the toast can be shown from dialog
	 * callbacks too.
	 */
	private void quickMessage(String message) {
		Context context = getApplicationContext();
		CharSequence text = message;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/** Refreshes status and package list in background */
	private class updateTask extends AsyncTask {
		/**
		 * Runs off the UI thread and writes the shared fields that onPostExecute reads afterwards;
		 * it always returns null.
		 */
		protected Object doInBackground(Object... params) {
			try {
				Log.i(TAG, "updateTask doInBackground");
				// Reads the server version once. If parseInt throws, the version stays 0 and the
				// next refresh asks again.
				if(JDownloaderRC_version == 0){
					String versionRC = api.getRCVersion();
					JDownloaderRC_version = Integer.parseInt(versionRC);
					Log.i(TAG, "JDownloaderRC_version=" + JDownloaderRC_version);
					if(JDownloaderRC_version > JDownloaderRC_Stable_version){
						// Moving to NIGHTLY api
						Log.i(TAG, "Moving on nightly API");
						// Replaces the static api with a nightly one aimed at the same host and
						// port, so later refreshes and commands use it.
						api = new JDownloader_API_NIGHTLY(api.getIpServer(), api.getPortServer());
					}
				}
				// Guards against overlapping refreshes. The flag is cleared either in the catch
				// below or at the end of onPostExecute.
				if (!timerRunning) {
					timerRunning = true;
					lastError = null; 
					// If the flag was already set, none of these fields change and onPostExecute
					// repaints from the previous values.
					speed = api.getSpeed();
					downloadstatus = api.getDownloadStatus();
					currentcount = api.getDownloadCurrentCount();
					finishedcount = api.getDownloadFinishedCount();
					// A null status is shown as the localized unknown-status text instead of being
					// left blank.
					if (downloadstatus == null)
						downloadstatus = getResources().getString(
								R.string.message_statut_unknown);
					// Paused or short view fetches only the current list, which is smaller;
					// otherwise the full list is loaded.
					if (shortView || isPaused) {
						mpackage = api.getDownloadCurrentList();
					} else {
						mpackage = api.getDownloadAllList();
					}
					if (lastError == null) {
						// Needs a previous snapshot, so the first refresh after start never
						// notifies.
						if (mpackageOld != null && mpackage != null && notify) {
							// Verify if package is complete and notify 
							ArrayList<DownloadPackage> mListP = mpackage
									.getPackages();
							ArrayList<DownloadPackage> mListPOld = mpackageOld.getPackages();
							for (DownloadPackage cpackage : mListP) {
								// Percent is compared as the text "100,00", with a comma as
								// decimal separator, not as a number.
								if (cpackage.getPackagePercent().equals(
										"100,00")) {
									for (DownloadPackage cpackageOld : mListPOld) {
										// Matches packages by name. A package notifies only on the
										// refresh where it moves from below 100 to 100, because
										// the old snapshot already holds "100,00" afterwards.
										if (cpackage.getPackageName().equals(
												cpackageOld.getPackageName())
												&& !cpackageOld
														.getPackagePercent()
														.equals("100,00")) {
											// Launch notification
											int icon = R.drawable.notification_icon;
											CharSequence tickerText = new StringBuilder(cpackage.getPackageName()).append(getResources().getString(R.string.message_package_finished)).toString();
											long when = System.currentTimeMillis();
											Notification notification = new Notification(icon, tickerText, when);
											if (notifySound)
												notification.defaults |= Notification.DEFAULT_SOUND;
											if (notifyVibrate) {
												notification.defaults |= Notification.DEFAULT_VIBRATE;
											}
											notification.defaults |= Notification.DEFAULT_LIGHTS;
											Context context = getApplicationContext();
											CharSequence contentTitle = JDownloaderRCClient.this.getResources().getString(R.string.message_download_done);                    
											CharSequence contentText = new StringBuilder(JDownloaderRCClient.this.getResources().getString(R.string.message_package)).append(" : ").append(cpackage.getPackageName()).append(" ").append(JDownloaderRCClient.this.getResources().getString(R.string.message_is_finished)).toString();
											Intent notificationIntent = new Intent(JDownloaderRCClient.this, JDownloaderRC.class);
											PendingIntent contentIntent = PendingIntent.getActivity(JDownloaderRCClient.this, 0, notificationIntent, 0);

											notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
											// Sound and vibration are added only when their
											// preferences are on; lights are always requested, and
											// tapping opens JDownloaderRC.
											mNotificationManager.notify(JDownloaderRC_ID, notification);
										}
									}
								}
							}
						}
						// A null list also becomes the baseline, which skips the next comparison.
						mpackageOld = mpackage;
					}
				}
			} catch (Exception e) {
				// Clears the guard so the next refresh can run; onPostExecute then sees lastError
				// and shows it.
				timerRunning = false;
				lastError = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Parses text that uses a comma as decimal separator: "12,5" gives 12.5, and text that
		 * cannot be parsed gives null after logging.
		 */
		protected Float floatFromString(String f) {
			DecimalFormatSymbols sym = new DecimalFormatSymbols();
			sym.setDecimalSeparator(',');
			DecimalFormat form = new DecimalFormat("");
			form.setDecimalFormatSymbols(sym);
			Number num;
			Float f1 = null;
			try {
				num = form.parse(f);
				f1 = new Float(num.floatValue());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return f1;
		}

		@Override
		protected void onPreExecute() {
			// The spinner is shown on the UI thread before the fetch; both branches of
			// onPostExecute hide it again.
			pg_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object o) {
			// On error the spinner is hidden, the message shown and timerRunning reset, so the
			// next refresh runs.
			if (lastError != null) {
				pg_loading.setVisibility(View.GONE);
				showError(lastError);
				timerRunning = false;
			} else {
				// Success branch: the status, counts and speed fetched by doInBackground are
				// painted from the shared fields.
				tv_status.setText(downloadstatus);

				String globalinfos = "";
				// With current "3", finished "5" and speed "120" the line reads "<packages label>
				// : 3/5 - <speed label> : 120 Kb/s"; either part is left out when its values are
				// null.
				if (currentcount != null && finishedcount != null)
					globalinfos = new StringBuilder(getResources().getString(R.string.message_packages)).append(" : ").append(currentcount).append("/").append(finishedcount).toString();
				if (speed != null)
					globalinfos += new StringBuilder(" - ").append(getResources().getString(R.string.message_speed)).append(" : ").append(speed).append(" Kb/s").toString();
				
				tv_globalinfos.setText(globalinfos);

				// The list is not repainted while paused, so the paused view keeps the last full
				// list on screen.
				if (mpackage != null && !isPaused) {
					// The adapter is created once and then refilled, and it is set on the list
					// again each time along with the font size preference.
					if (adapter == null) {
						adapter = new PackageAdapter(
								JDownloaderRCClient.this,
								mpackage.getPackages());
					} else {
						adapter.update(JDownloaderRCClient.this,
								mpackage.getPackages());
					}
					adapter.setFontSize(fontSize);
					ListView list = (ListView) findViewById(R.id.ListViewPackages);
					list.setAdapter(adapter);
				}
				pg_loading.setVisibility(View.GONE);
				timerRunning = false;
			}
		}
	}
}
