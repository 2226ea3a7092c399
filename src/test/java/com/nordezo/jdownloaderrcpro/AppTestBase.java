/*
 * Gives each Robolectric test a fresh stub server and points the app at it through the shared
 * preferences before any activity starts. startClient builds the launcher and the Downloads tab's
 * activity the way the tab host would, then waits for the first refresh. waitFor is the polling
 * loop that the other helpers rest on: it runs main-looper tasks while background work finishes.
 */
package com.nordezo.jdownloaderrcpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jdownloader.JDownloaderStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android joins it, against the JDownloader stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected JDownloaderStub stub;
	protected SharedPreferences prefs;

	@Before
	public void startStub() throws Exception {
		// A fresh stub per test, so server state never carries over from one test to the next.
		stub = new JDownloaderStub(0, 9568).start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(JDownloaderRCClient.PREFS, 0);
		// Host and port are written before any activity is built, so the client's first settings
		// read already points at this stub.
		prefs.edit().putString("ip", "127.0.0.1").putInt("port", stub.getPort()).commit();
		// the client's api is static and lives on from test to test: each test starts without one
		Field api = JDownloaderRCClient.class.getDeclaredField("api");
		// Reflection is needed because the field is private; setting it to null on the class
		// clears the static value.
		api.setAccessible(true);
		api.set(null, null);
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Starts the launcher and the Downloads tab's activity from its Intent, and waits for the first refresh. */
	protected static JDownloaderRCClient startClient() {
		// setup runs the launcher through create, start and resume, so its tabs exist.
		JDownloaderRC tabs = Robolectric.buildActivity(JDownloaderRC.class).setup().get();
		// The current tab is Downloads; its Intent is taken so the client starts as the tab host
		// would start it.
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		JDownloaderRCClient client = Robolectric.buildActivity(JDownloaderRCClient.class, intent).setup().get();
		// Registers the client as the launcher's current activity, tying the two together as the
		// tab host does.
		shadowOf(tabs).setCurrentActivity(client);
		// Runs the main-looper tasks due within the next 500 ms of the looper's clock, which lets
		// the first refresh start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitRefreshed(client);
		return client;
	}

	/** Waits until the running refresh has shown its result. */
	protected static void waitRefreshed(JDownloaderRCClient client) {
		// The loading bar is GONE once a refresh has shown its result, so it serves as the done
		// signal; if it is already GONE, this returns on the first check.
		View loading = client.findViewById(R.id.ProgressBarLoading);
		waitFor(() -> loading.getVisibility() == View.GONE);
	}

	protected static void waitFor(BooleanSupplier condition) {
		// A ten-second wall-clock limit; past it the wait fails with an AssertionError instead of
		// hanging the run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the main-looper tasks posted so far, such as results posted back by a
			// background thread, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// A short real sleep, so background threads talking to the server get time to run.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
