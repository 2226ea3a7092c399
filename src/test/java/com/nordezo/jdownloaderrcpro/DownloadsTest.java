/*
 * Drives JDownloaderRCClient through its menu, dialogs and screens under Robolectric, then checks
 * what the screen shows and what the stub server reports. server() opens a separate stable API
 * connection to the same stub, so a test can set up or inspect server state without the app.
 * menu() clicks an item and waits for the refresh it starts, and answerDialog fills the newest
 * dialog's text field and confirms it. Most tests use startClient, which also waits for the first
 * refresh.
 */
package com.nordezo.jdownloaderrcpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordezo.jdownloaderrc_api.JDownloader_API_STABLE;
import com.nordezo.jdownloaderrc_api.Jdownloader_API;
import com.nordezo.jdownloaderrcrss.JDownloaderRCRSS;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import jdownloader.JDownloaderStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends AppTestBase {

	// the menu ids of JDownloaderRCClient
	static final int UPDATE = 0, TOGGLE = 1, RESTART = 2, RECONNECT = 3, ADDLINKS = 4, CONFIG = 5,
			PREMIUM_ON = 6, PREMIUM_OFF = 7, SHUTDOWN = 8, SPEED = 9, MAX = 10, ABOUT = 11, PAUSE = 12, RSS = 13;

	/**
	 * Host and port are shared by every API instance, so building this also points the app's API
	 * at this stub's port.
	 */
	private Jdownloader_API server() {
		return new JDownloader_API_STABLE("127.0.0.1", stub.getPort());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView packages(Activity activity) {
		return (ListView) activity.findViewById(R.id.ListViewPackages);
	}

	/**
	 * Meant for items that start a refresh; for other items, waitRefreshed returns as soon as it
	 * finds the loading bar already hidden.
	 */
	private static void menu(JDownloaderRCClient client, int id) {
		shadowOf(client).clickMenuItem(id);
		waitRefreshed(client);
	}

	// types text into the latest dialog and presses its positive button
	private static void answerDialog(String input) {
		// The dialog's custom view must be the EditText itself, as the cast on the next line
		// requires.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(input);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's posted work, such as the toast, run before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the activity class that a tab's Intent would start.
	 */
	private static String className(TabHost.TabSpec spec) {
		return shadowOf(spec).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void startShowsBothTabsAndTheNewsOnce() {
		// Builds the launcher alone, before any client, to check the tab order and labels.
		TabHost host = Robolectric.buildActivity(JDownloaderRC.class).setup().get().getTabHost();
		assertEquals(JDownloaderRCClient.class.getName(), className(shadowOf(host).getCurrentTabSpec()));
		assertEquals("Downloads", ((TextView) shadowOf(shadowOf(host).getSpecByTag("downloads")).getIndicatorAsView()).getText());
		// Index 1 is the RSS tab, added second.
		host.setCurrentTab(1);
		assertEquals(JDownloaderRCRSS.class.getName(), className(shadowOf(host).getCurrentTabSpec()));
		assertEquals("RSS", ((TextView) shadowOf(shadowOf(host).getSpecByTag("rss")).getIndicatorAsView()).getText());

		JDownloaderRCClient client = startClient();
		assertEquals(News.class.getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
		// A second start with the same preferences opens nothing, so the news is shown only once.
		assertNull(shadowOf(startClient()).getNextStartedActivity());
	}

	@Test
	public void refreshShowsStatusCountsSpeedAndPackages() throws Exception {
		// Links are added and started through a separate connection before the client exists, so
		// its first refresh already sees them.
		stub.addLinks("http://host-a.example/a.zip http://host-b.example/b.zip");
		server().startDownload();
		JDownloaderRCClient client = startClient();
		assertEquals("RUNNING", text(client, R.id.TextViewStatus));
		assertEquals("packages : 2/0 - speed : 500 Kb/s", text(client, R.id.TextViewGlobalInfos));
		// One row per package, here one per host.
		assertEquals(2, packages(client).getAdapter().getCount());
	}

	@Test
	public void shortViewFetchesTheCurrentListOnly() throws Exception {
		stub.addLinks("http://done.example/a.zip");
		server().startDownload();
		for (int i = 0; i < 4; i++)
			server().getDownloadAllList();
		stub.addLinks("http://todo.example/b.zip");
		// The full list shows both the finished and the unfinished package.
		assertEquals(2, packages(startClient()).getAdapter().getCount());
		prefs.edit().putBoolean("shortview", true).commit();
		// With short view on, a new client start fetches only the current list, which leaves out
		// done.example.
		assertEquals(1, packages(startClient()).getAdapter().getCount());
	}

	@Test
	public void clientMovesToTheNightlyApiAndKeepsItsServer() throws Exception {
		// A second stub that reports RC version 9600, the version ApiTest uses for the nightly
		// API.
		JDownloaderStub nightly = new JDownloaderStub(0, 9600).start();
		try {
			prefs.edit().putInt("port", nightly.getPort()).commit();
			nightly.addLinks("http://host-a.example/a.zip");
			JDownloaderRCClient client = startClient();
			// the stable handler finds no "packages" element, so one row means the nightly API parsed it
			assertEquals(1, packages(client).getAdapter().getCount());
			// A manual refresh still reaches the nightly stub, so after switching API the client
			// keeps this server.
			menu(client, UPDATE);
			assertEquals("NOT_RUNNING", text(client, R.id.TextViewStatus));
		} finally {
			nightly.stop();
		}
	}

	@Test
	public void packageRowsShowTitleProgressInfoAndTheFileGallery() throws Exception {
		stub.addLinks("http://host-a.example/a.zip");
		server().startDownload();
		// Big is the stored label; below it shows as a text size of 20 on the title.
		prefs.edit().putString("fontSize", "Big").commit();
		ListView list = packages(startClient());
		View row = list.getAdapter().getView(0, null, list);
		TextView title = (TextView) row.findViewById(R.id.packages);
		assertEquals("[1/1] host-a.example", title.getText().toString());
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		assertEquals(20f, title.getTextSize(), 0.01);
		// With a single file, the package percent of 25 is the bar's progress.
		assertEquals(25, ((ProgressBar) row.findViewById(R.id.progressbar_Horizontal)).getProgress());
		// The info line is loaded/size, then speed, then ETA left; 0:05:07 agrees with 75 × 1024 /
		// 250 ≈ 307 seconds.
		assertEquals("25.00 MB/100.00 MB | 250 Kb/s | 0:05:07 left", ((TextView) row.findViewById(R.id.info)).getText().toString());

		// The file gallery starts hidden, and each click on the row toggles it.
		Gallery gallery = (Gallery) row.findViewById(R.id.GalleryFileInfo);
		assertEquals(View.GONE, gallery.getVisibility());
		row.performClick();
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// The file view shows the raw percent text followed by %.
		View file = gallery.getAdapter().getView(0, null, gallery);
		assertEquals("a.zip", ((TextView) file.findViewById(R.id.info_filename)).getText().toString());
		assertEquals("host-a.example", ((TextView) file.findViewById(R.id.info_filehoster)).getText().toString());
		assertEquals("25,00%", ((TextView) file.findViewById(R.id.info_filepercent)).getText().toString());
		assertEquals("250 Kb/s", ((TextView) file.findViewById(R.id.info_filespeed)).getText().toString());
		assertEquals("Downloading", ((TextView) file.findViewById(R.id.info_filestatus)).getText().toString());
		row.performClick();
		assertEquals(View.GONE, gallery.getVisibility());
	}

	@Test
	public void toggleAndPauseActOnTheServerAndRefresh() {
		// The server starts with downloads stopped, so the first toggle starts them.
		JDownloaderRCClient client = startClient();
		menu(client, TOGGLE);
		assertEquals("Downloads started", ShadowToast.getTextOfLatestToast());
		assertEquals("RUNNING", text(client, R.id.TextViewStatus));
		menu(client, PAUSE);
		assertEquals("Downloads paused", ShadowToast.getTextOfLatestToast());
		// After a pause, toggling stops the downloads, so the status reads NOT_RUNNING.
		menu(client, TOGGLE);
		assertEquals("NOT_RUNNING", text(client, R.id.TextViewStatus));
	}

	@Test
	public void addLinksSendsEveryHttpLinkOfTheText() {
		JDownloaderRCClient client = startClient();
		shadowOf(client).clickMenuItem(ADDLINKS);
		// Each link runs up to the next whitespace, so this text yields two links and the words
		// around them are dropped.
		answerDialog("get http://host-a.example/a.zip and\nhttp://host-b.example/b?x=1 now");
		assertEquals("2 links added", ShadowToast.getTextOfLatestToast());
		menu(client, UPDATE);
		assertEquals(2, packages(client).getAdapter().getCount());

		shadowOf(client).clickMenuItem(ADDLINKS);
		// Text without a link still reports a count, here 0.
		answerDialog("no link here");
		assertEquals("0 links added", ShadowToast.getTextOfLatestToast());

		// a link that the server did not take is not counted
		stub.stop();
		shadowOf(client).clickMenuItem(ADDLINKS);
		answerDialog("http://host-c.example/c.zip");
		assertEquals("0 links added", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reconnectRestartAndShutdown() throws Exception {
		JDownloaderRCClient client = startClient();
		// The address before reconnecting, read through a separate connection.
		String ip = server().getIp();
		menu(client, RECONNECT);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reconnected, new IP "));
		assertFalse(ip.equals(server().getIp()));
		server().startDownload();
		// Downloads run before the restart, so the status check below shows that the restart
		// stopped them.
		menu(client, RESTART);
		assertEquals("Restarting JDownloader", ShadowToast.getTextOfLatestToast());
		assertEquals("NOT_RUNNING", server().getDownloadStatus());

		server().startDownload();
		// Shutdown asks for confirmation; the negative button cancels it and the server keeps
		// running.
		shadowOf(client).clickMenuItem(SHUTDOWN);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Waits for a refresh that shows RUNNING, since the downloads started above appear only
		// after one.
		waitFor(() -> text(client, R.id.TextViewStatus).equals("RUNNING"));
		shadowOf(client).clickMenuItem(SHUTDOWN);
		// The positive button confirms, and the server is told to shut down.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Shutting down JDownloader", ShadowToast.getTextOfLatestToast());
		// The shutdown has taken effect once RC queries go unanswered; any exception ends the
		// wait.
		waitFor(() -> {
			try {
				server().getRCVersion();
				return false;
			} catch (Exception e) {
				return true;
			}
		});
	}

	@Test
	public void premiumOnAndOff() throws Exception {
		JDownloaderRCClient client = startClient();
		// The disabled premium setting is read back from the server's config string.
		menu(client, PREMIUM_OFF);
		assertEquals("Premium disabled", ShadowToast.getTextOfLatestToast());
		assertTrue(server().getConfig().contains("premium=false"));
		menu(client, PREMIUM_ON);
		assertEquals("Premium enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speedLimitAndMaxDownloadsDialogs() throws Exception {
		JDownloaderRCClient client = startClient();
		// The typed number becomes the server's speed limit, 120.
		shadowOf(client).clickMenuItem(SPEED);
		answerDialog("120");
		assertEquals("Speed limit set to 120 Kb/s", ShadowToast.getTextOfLatestToast());
		assertEquals("120", server().getSpeedLimit());
		shadowOf(client).clickMenuItem(MAX);
		// An empty answer is sent as it is, and the server reports 0.
		answerDialog("");
		assertEquals("Max downloads set to 0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void configIsSavedReloadedAndUsedForTheNextRefresh() throws Exception {
		// A second stub that only the new port set in Config leads to; its single link makes the
		// final check possible.
		JDownloaderStub other = new JDownloaderStub(0, 9568).start();
		try {
			other.addLinks("http://other.example/o.zip");
			// A custom delay is stored up front, to show that an empty field on save keeps it.
			prefs.edit().putInt("refreshDelay", 30000).commit();
			JDownloaderRCClient client = startClient();
			// Discards the News start, so the next started activity is Config.
			shadowOf(client).getNextStartedActivity();
			menu(client, CONFIG);
			// Config is opened for a result; the same Intent is passed back later with
			// receiveResult.
			Intent intent = shadowOf(client).getNextStartedActivityForResult().intent;
			Config config = Robolectric.buildActivity(Config.class, intent).setup().get();
			EditText port = (EditText) config.findViewById(R.id.EditTextPort);
			assertEquals(String.valueOf(stub.getPort()), port.getText().toString());
			// Points the client at the other stub; the delay field is then emptied, and 30000 must
			// survive the save.
			port.setText(String.valueOf(other.getPort()));
			((EditText) config.findViewById(R.id.EditTextRefreshDelay)).setText("");
			// A click toggles short view from its stored false to true.
			config.findViewById(R.id.CheckBoxShortView).performClick();
			config.findViewById(R.id.ButtonSave).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
			assertTrue(config.isFinishing());
			assertEquals(other.getPort(), prefs.getInt("port", 0));
			assertEquals(30000, prefs.getInt("refreshDelay", 0));
			assertTrue(prefs.getBoolean("shortview", false));

			// Hands RESULT_OK to the client as if Config had returned, after which it refreshes
			// with the saved settings.
			shadowOf(client).receiveResult(intent, Activity.RESULT_OK, null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			waitRefreshed(client);
			// One row: the other stub's single package, fetched through the new port.
			assertEquals(1, packages(client).getAdapter().getCount());
		} finally {
			other.stop();
		}
	}

	@Test
	public void aboutShowsNameAndVersion() {
		JDownloaderRCClient client = startClient();
		// Skips the News intent from the first start.
		shadowOf(client).getNextStartedActivity();
		shadowOf(client).clickMenuItem(ABOUT);
		Intent intent = shadowOf(client).getNextStartedActivity();
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		// The app name and versionName, joined by a space as About builds the text.
		assertEquals("JDownloader RC 1.0", text(about, R.id.TextViewAboutName));
	}

	@Test
	public void notifiesAPackageThatFinishesBetweenTwoRefreshes() throws Exception {
		// Same setup as the short-view test: done.example is finished before the client starts.
		stub.addLinks("http://done.example/a.zip");
		server().startDownload();
		for (int i = 0; i < 4; i++)
			server().getDownloadAllList();
		stub.addLinks("http://todo.example/b.zip");
		// Vibrate is on and sound stays at its default of false; both are checked in the
		// notification's defaults below.
		prefs.edit().putBoolean("notify_vibrate", true).commit();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		JDownloaderRCClient client = startClient();
		// The first refresh posts nothing, even though done.example is already finished.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		for (int i = 0; i < 3; i++)
			menu(client, UPDATE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		assertEquals("Download done", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Package : todo.example is finished", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// notify_vibrate sets DEFAULT_VIBRATE, and notify_sound being false leaves DEFAULT_SOUND
		// clear.
		assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void rssMenuItemHidesAndShowsTheRssTabAndIsKept() {
		JDownloaderRCClient client = startClient();
		// The RSS item flips showTab and stores it at once.
		shadowOf(client).clickMenuItem(RSS);
		assertFalse(prefs.getBoolean("showTab", true));
		// A new launcher shows the RSS tab until a client applies the setting.
		JDownloaderRC tabs = Robolectric.buildActivity(JDownloaderRC.class).setup().get();
		View rss = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("rss")).getIndicatorAsView();
		assertEquals(View.VISIBLE, rss.getVisibility());
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// Creating the client reads showTab as false and hides the tab through the static
		// enableTab, whose fields now hold this launcher's indicator.
		JDownloaderRCClient next = Robolectric.buildActivity(JDownloaderRCClient.class, intent).setup().get();
		assertEquals(View.GONE, rss.getVisibility());
		// The second click flips the setting back and shows the tab again.
		shadowOf(next).clickMenuItem(RSS);
		assertEquals(View.VISIBLE, rss.getVisibility());
		assertTrue(prefs.getBoolean("showTab", false));
	}

	@Test
	public void aFailedActionDuringARefreshLeavesLaterRefreshesWorking() throws Exception {
		// answers "1" to every query, fails every action, and holds the first speed query
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		// Port 0 binds a free port, and the cached pool lets the held request wait without
		// blocking the others.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only the first speed query is held: after countDown the count is 0, and later
			// queries pass straight through.
			if (path.equals("/get/speed") && asked.getCount() > 0) {
				asked.countDown();
				try {
					answer.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			// Paths under /action get status 500 and all others get 200, each with the one-byte
			// body "1".
			exchange.sendResponseHeaders(path.startsWith("/action") ? 500 : 200, 1);
			exchange.getResponseBody().write('1');
			exchange.close();
		});
		server.start();
		try {
			prefs.edit().putInt("port", server.getAddress().getPort()).commit();
			// Built directly, without the launcher, since no tab behaviour is needed here.
			JDownloaderRCClient client = Robolectric.buildActivity(JDownloaderRCClient.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// Blocks until the first refresh is held in its speed query.
			asked.await();
			// The premium action is sent while that refresh is still running, and it gets a 500.
			shadowOf(client).clickMenuItem(PREMIUM_ON);
			// Releases the held query so the first refresh can finish.
			answer.countDown();
			waitRefreshed(client);
			menu(client, UPDATE);
			// The status is the server's "1", so a refresh after the failed action still completed
			// and showed its result.
			assertEquals("1", text(client, R.id.TextViewStatus));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void noRefreshIsLeftOnceTheScreenIsDestroyed() {
		// Runs the whole lifecycle through destroy without waiting for a refresh.
		Robolectric.buildActivity(JDownloaderRCClient.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// ZERO means no task is left scheduled on the main looper, so no refresh survives the
		// destroy.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void unreachableServerShowsTheErrorInStatusAndToast() {
		// The stub is stopped before the client starts, so the first refresh fails to connect.
		stub.stop();
		JDownloaderRCClient client = startClient();
		String status = text(client, R.id.TextViewStatus);
		assertTrue(status, status.contains("Connection refused"));
		// The toast repeats the status text, then a line break, then the message_error_connexion
		// string.
		assertEquals(status + "\n" + client.getString(R.string.message_error_connexion), ShadowToast.getTextOfLatestToast());
	}
}
