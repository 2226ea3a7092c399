/*
 * Robolectric tests of the RSS screens: the feed settings, the feed tab, and the item page that
 * lists hoster links. All of them are fed by a JDK HttpServer on a free local port. startWeb
 * registers two feeds, a page of links and a 302 redirect to that page before each test, and
 * stopWeb shuts the server down afterwards. The tests build each activity by hand from the intent
 * it would receive, and use receiveResult to pass the settings result back to the RSS tab. Links
 * added from an item page are read back from the base class's stub server through
 * JDownloader_API_STABLE.
 */
package com.nordezo.jdownloaderrcrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordezo.jdownloaderrc_api.JDownloader_API_STABLE;
import com.nordezo.jdownloaderrcpro.AppTestBase;
import com.nordezo.jdownloaderrcpro.JDownloaderRC;
import com.nordezo.jdownloaderrcpro.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RssTest extends AppTestBase {
	private HttpServer web;
	private String site;

	@Before
	public void startWeb() throws Exception {
		// Port 0 lets the system pick a free port. The real port is only known after start, which
		// is why site is assigned last.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/feed", "<?xml version=\"1.0\"?><rss><channel><title>Feed</title>"
				+ "<item><title>First</title><link>LINK/page</link></item>"
				+ "<item><title>Second</title><link>LINK/other</link></item></channel></rss>");
		serve("/feed2", "<rss><channel><item><title>Only</title><link>LINK/page</link></item></channel></rss>");
		// Of the four URLs, filefactory follows a double quote and netload starts a line, so only
		// those two are expected. hotfile sits mid-line and megaupload follows a single quote.
		serve("/page", "<a href=\"http://www.filefactory.com/file/1\">ff</a> see http://hotfile.com/mid\n"
				+ "http://netload.in/dl/2\n<a href='http://www.megaupload.com/?d=3'>quoted once</a>\n");
		// Answers 302 with no body (length -1), so the page is only reached if ItemView follows
		// Location itself.
		web.createContext("/moved", exchange -> {
			exchange.getResponseHeaders().add("Location", site + "/page");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		web.start();
		site = "http://127.0.0.1:" + web.getAddress().getPort();
	}

	private void serve(String path, String body) {
		web.createContext(path, exchange -> {
			// LINK is replaced when a request arrives, not when the context is registered, because
			// site is still null until startWeb has started the server.
			byte[] bytes = body.replace("LINK", site).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	@After
	public void stopWeb() {
		web.stop(0);
	}

	/**
	 * Switches the main activity to tab 1 and takes the intent that tab would launch. The RSS
	 * activity is then built from that intent, so it gets the same extras the tab host passes.
	 */
	private JDownloaderRCRSS startRssTab() {
		JDownloaderRC tabs = Robolectric.buildActivity(JDownloaderRC.class).setup().get();
		tabs.getTabHost().setCurrentTab(1);
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(JDownloaderRCRSS.class, intent).setup().get();
	}

	/**
	 * waitFor is needed because the page is loaded in the background. getListAdapter stays null
	 * until ItemView has set a list.
	 */
	private ItemView openItem(String link) {
		Intent intent = new Intent().putExtra("title", "First").putExtra("link", link);
		ItemView item = Robolectric.buildActivity(ItemView.class, intent).setup().get();
		waitFor(() -> item.getListAdapter() != null);
		return item;
	}

	@Test
	public void rssSettingsAddDeleteCopyAndSave() {
		// Feeds are stored in one preference, separated by ';'.
		prefs.edit().putString("rss_url", site + "/feed;" + site + "/feed2").commit();
		JDownloaderRCRSS rss = startRssTab();
		shadowOf(rss).clickMenuItem(0);
		Intent intent = shadowOf(rss).getNextStartedActivityForResult().intent;
		ConfigRss config = Robolectric.buildActivity(ConfigRss.class, intent).setup().get();
		ListView list = config.getListView();
		EditText input = (EditText) config.findViewById(R.id.EditTextNewRss);
		// The input is still empty here, so Add leaves the count at 2.
		config.findViewById(R.id.ButtonAddRss).performClick();
		assertEquals(2, list.getAdapter().getCount());
		// An address without a scheme is accepted and becomes the third row.
		input.setText("127.0.0.1/rss");
		config.findViewById(R.id.ButtonAddRss).performClick();
		assertEquals(3, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.ButtonDelLinkRss).performClick();
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(site + "/feed2", input.getText().toString());

		config.findViewById(R.id.ButtonSaveRss).performClick();
		// Saving joins the remaining rows with ';' in list order, returns result code 1 and
		// finishes the settings screen.
		assertEquals(site + "/feed2;127.0.0.1/rss", prefs.getString("rss_url", null));
		assertEquals(1, shadowOf(config).getResultCode());
		assertTrue(config.isFinishing());
		// The result is handed back by hand. The spinner is then expected to be rebuilt from the
		// saved list: two entries, with the new address second.
		shadowOf(rss).receiveResult(intent, 1, null);
		Spinner spinner = (Spinner) rss.findViewById(R.id.SpinnerRss);
		assertEquals(2, spinner.getAdapter().getCount());
		assertEquals("127.0.0.1/rss", spinner.getAdapter().getItem(1));
	}

	@Test
	public void rssTabLoadsTheChosenFeedAndOpensAnItem() {
		String host = site.substring("http://".length());
		prefs.edit().putString("rss_url", host + "/feed;" + site + "/feed2").commit();
		JDownloaderRCRSS rss = startRssTab();
		Spinner spinner = (Spinner) rss.findViewById(R.id.SpinnerRss);
		assertEquals(2, spinner.getAdapter().getCount());
		ListView list = rss.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Second", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Choosing the second spinner entry reloads the list from /feed2, whose single item is
		// "Only".
		spinner.setSelection(1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Only", ((Item) list.getAdapter().getItem(0)).getTitle());

		shadowOf(list).performItemClick(0);
		Intent item = shadowOf(rss).getNextStartedActivity();
		assertEquals(ItemView.class.getName(), item.getComponent().getClassName());
		// The item's link arrives with LINK already replaced by the server address.
		assertEquals(site + "/page", item.getStringExtra("link"));
	}

	@Test
	public void itemPageListsHosterLinksAndSendsThemToJDownloader() throws Exception {
		startClient();
		// Opening through /moved makes ItemView reach the page by way of the 302.
		ItemView item = openItem(site + "/moved");
		assertEquals("First", ((TextView) item.findViewById(R.id.TextViewItemTitle)).getText().toString());
		ListAdapter links = item.getListAdapter();
		// a link counts only where it starts a line or follows a double quote
		assertEquals(2, links.getCount());
		assertEquals("netload", ((Link) links.getItem(1)).getType());
		View row = links.getView(0, null, item.getListView());
		assertEquals("http://www.filefactory.com/file/1", ((TextView) row.findViewById(R.id.TextViewLink)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.ImageViewIcon);
		assertEquals(R.drawable.filefactory, shadowOf(icon.getDrawable()).getCreatedFromResId());
		View add = row.findViewById(R.id.ButtonAddLink);
		add.performClick();
		assertFalse(add.isEnabled());
		assertEquals("www.filefactory.com", new JDownloader_API_STABLE("127.0.0.1", stub.getPort())
				.getDownloadAllList().getFile(0).getPackageName());
		// a reused row shows the other link with its own Add button, which stays on while the server is down
		View reused = links.getView(1, row, item.getListView()).findViewById(R.id.ButtonAddLink);
		assertTrue(reused.isEnabled());
		stub.stop();
		// With the stub server stopped, the add fails and the button must stay enabled so it can
		// be retried.
		reused.performClick();
		assertTrue(reused.isEnabled());

		// The first menu item opens the item's link in a browser as it was given, /moved, not the
		// address it redirects to.
		shadowOf(item).clickMenuItem(0);
		Intent open = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(site + "/moved", open.getDataString());
	}

	@Test
	public void itemPageRecreatedWhileLoadingListsEachLinkOnce() {
		// The latch holds the /slow answer until a second ItemView has been created for the same
		// intent, so both loads are in flight at once. Two rows, not four, shows each link is
		// listed once.
		CountDownLatch answer = new CountDownLatch(1);
		web.createContext("/slow", exchange -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
				// HttpHandler.handle may only throw IOException, so the interruption is wrapped.
				throw new IOException(e);
			}
			exchange.getResponseHeaders().add("Location", site + "/page");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		Intent intent = new Intent().putExtra("title", "First").putExtra("link", site + "/slow");
		Robolectric.buildActivity(ItemView.class, intent).setup();
		ItemView again = Robolectric.buildActivity(ItemView.class, intent).setup().get();
		answer.countDown();
		waitFor(() -> again.getListAdapter() != null);
		assertEquals(2, again.getListAdapter().getCount());
	}

	@Test
	public void itemPageThatCannotBeLoadedShowsTheError() {
		String link = site + "/page";
		// Stopping the server first makes the connection fail. The dialog's message is expected to
		// carry the exception text with "refused".
		web.stop(0);
		openItem(link);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Loading error", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("refused"));
	}
}
