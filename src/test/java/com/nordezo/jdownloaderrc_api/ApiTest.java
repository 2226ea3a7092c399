/*
 * Runs the API classes against a JDownloaderStub and checks the text that each query and action
 * returns. It also checks how lists become packages and files, which element name each API class
 * reads, and what happens when nothing answers. The stable helper starts a stub with a given RC
 * version and connects the stable class to it. stopStub stops whatever stub a test left running.
 */
package com.nordezo.jdownloaderrc_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jdownloader.JDownloaderStub;

import org.junit.After;
import org.junit.Test;

public class ApiTest {
	private JDownloaderStub stub;

	/**
	 * The stub is started with 0 as its first argument and its real port is read back from
	 * getPort; rcVersion is what getRCVersion then answers.
	 */
	private Jdownloader_API stable(int rcVersion) throws Exception {
		stub = new JDownloaderStub(0, rcVersion).start();
		return new JDownloader_API_STABLE("127.0.0.1", stub.getPort());
	}

	@After
	public void stopStub() {
		// A test that has already stopped its stub sets the field to null, so it is not stopped
		// twice.
		if (stub != null)
			stub.stop();
	}

	@Test
	public void targetAndTimeoutsAreSharedByEveryInstance() {
		// Target and timeouts live in state shared by all instances: setting them on other changes
		// what api reports, and the reverse.
		Jdownloader_API api = new JDownloader_API_STABLE("127.0.0.1", 1234);
		Jdownloader_API other = new Jdownloader_API();
		other.setIpServer("localhost");
		other.setPortServer(4321);
		api.setConnectTimeout(2000);
		api.setReadTimeout(3000);
		assertEquals("localhost", api.getIpServer());
		assertEquals(4321, api.getPortServer());
		assertEquals(2000, other.getConnectTimeout());
		assertEquals(3000, other.getReadTimeout());
	}

	@Test
	public void stateQueriesAnswerFromTheServer() throws Exception {
		Jdownloader_API api = stable(9568);
		stub.addLinks("http://host-a.example/a.zip http://host-a.example/b.zip");
		api.startDownload();
		// Values come back as the server's text, not numbers; for example, the speed is "500".
		assertEquals("500", api.getSpeed());
		assertEquals("203.0.113.1", api.getIp());
		assertTrue(api.getRandomIp().startsWith("203.0.113."));
		assertTrue(api.getConfig().contains("maxdownloads=3"));
		assertEquals("JDownloader stand-in 9568", api.getVersion());
		assertEquals("9568", api.getRCVersion());
		assertEquals("0", api.getSpeedLimit());
		assertEquals("false", api.getIsReconnect());
		assertEquals("RUNNING", api.getDownloadStatus());
		assertEquals("2", api.getDownloadCurrentCount());
		assertEquals("2", api.getDownloadAllCount());
		assertEquals("0", api.getDownloadFinishedCount());
		// With nothing finished, the finished list is an XML document with an empty root, returned
		// as raw text rather than parsed.
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><jdownloader></jdownloader>", api.getDownloadFinishedList());
	}

	@Test
	public void listsAreParsedIntoPackagesWithTheirFiles() throws Exception {
		Jdownloader_API api = stable(9568);
		stub.addLinks("http://host-a.example/a.zip http://host-a.example/b.zip http://host-b.example/c.zip");
		// One download at a time, so only a.zip moves and b.zip stays Waiting.
		api.setDownloadMax("1");
		api.startDownload();
		Package all = api.getDownloadAllList();
		assertEquals(2, all.getPackages().size());
		// Packages are grouped by host: a.zip and b.zip form host-a.example, and c.zip makes the
		// second package.
		DownloadPackage a = all.getFile(0);
		assertEquals("host-a.example", a.getPackageName());
		assertEquals("1", a.getPackageLinksinprogress());
		assertEquals("2", a.getPackageLinkstotal());
		// 12,50 agrees with 25 MB loaded of 200 MB, written with a decimal comma, and 200 minus 25
		// leaves the 175 MB still to do.
		assertEquals("12,50", a.getPackagePercent());
		assertEquals("25.00 MB", a.getPackageLoaded());
		assertEquals("200.00 MB", a.getPackageSize());
		assertEquals("175.00 MB", a.getPackageTodo());
		assertEquals("250 Kb/s", a.getPackageSpeed());
		// The expected ETA agrees with 175 × 1024 / 250 ≈ 717 seconds, shown as 0:11:57.
		assertEquals("0:11:57", a.getPackageEta());
		PackageInfo file = a.getFile(0);
		assertEquals("host-a.example", file.getPackage());
		assertEquals("a.zip", file.getFilename());
		assertEquals("host-a.example", file.getFilehoster());
		assertEquals("25,00", file.getPercent());
		assertEquals("Waiting", a.getFile(1).getStatus());
		// Together with the query above this makes four list queries, the same number
		// DownloadsTest runs to finish a link.
		for (int i = 0; i < 3; i++)
			api.getDownloadAllList();
		// a.zip is finished: the current list holds the two other links only
		Package current = api.getDownloadCurrentList();
		// Both remaining packages still hold an unfinished link: b.zip in host-a.example and c.zip
		// in host-b.example.
		assertEquals(2, current.getPackages().size());
		assertEquals("b.zip", current.getFile(0).getFile(0).getFilename());
	}

	@Test
	public void actionsChangeTheServer() throws Exception {
		Jdownloader_API api = stable(9568);
		// On a stopped server, toggling starts the downloads.
		assertEquals("Downloads started", api.toggleDownload());
		assertEquals("Downloads paused", api.pauseDownload());
		assertEquals("Downloads stopped", api.stopDownload());
		assertEquals("Downloads started", api.startDownload());
		assertEquals("Update started (forced)", api.update(true));
		assertEquals("Update started (not forced)", api.update(false));
		// A reconnect gives a new address, so getIp no longer returns the first one and
		// getIsReconnect turns true.
		assertTrue(api.reconnect().startsWith("Reconnected, new IP 203.0.113."));
		assertNotEquals("203.0.113.1", api.getIp());
		assertEquals("true", api.getIsReconnect());
		assertEquals("Restarting JDownloader", api.restart());
		// Restart leaves the downloads not running.
		assertEquals("NOT_RUNNING", api.getDownloadStatus());
		// The caller passes the link already URL-encoded, and the listed file name comes back
		// decoded as a?id=1.
		assertEquals("1 links added", api.addLinks("http%3A%2F%2Fhost-a.example%2Fa%3Fid%3D1"));
		assertEquals("a?id=1", api.getDownloadAllList().getFile(0).getFile(0).getFilename());
		assertEquals("Premium disabled", api.setPremiumEnable(false));
		// An empty speed limit is reported as 0 Kb/s.
		assertEquals("Speed limit set to 0 Kb/s", api.setDownloadSpeedLimit(""));
		assertEquals("Max downloads set to 5", api.setDownloadMax("5"));
		// The config string shows every setting the calls above changed, with both grabber flags
		// false on the stable API.
		assertEquals("premium=false;speedlimit=0;maxdownloads=5;startafteradding=false;autoadding=false", api.getConfig());
		assertEquals("Shutting down JDownloader", api.shutdown());
	}

	@Test
	public void nightlyApiTurnsOnTheGrabberFlagsAndReadsPackagesElements() throws Exception {
		// The returned stable instance is ignored; only the stub answering as RC version 9600 is
		// needed.
		stable(9600);
		stub.addLinks("http://host-a.example/a.zip");
		Jdownloader_API api = new JDownloader_API_NIGHTLY("127.0.0.1", stub.getPort());
		// The nightly class turns both grabber flags on in the server's config.
		assertTrue(api.getConfig().endsWith("startafteradding=true;autoadding=true"));
		assertEquals("Premium disabled", api.setPremiumEnable(false));
		assertEquals("1", api.getDownloadCurrentCount());
		assertEquals("0", api.getDownloadFinishedCount());
		// The nightly class reads the stub's list elements, which the stable class cannot read, as
		// the last assert shows.
		assertEquals("host-a.example", api.getDownloadAllList().getFile(0).getPackageName());
		assertEquals(1, api.getDownloadCurrentList().getPackages().size());
		// the stable class looks for "package" elements and finds none in a nightly list
		assertEquals(0, new JDownloader_API_STABLE("127.0.0.1", stub.getPort()).getDownloadAllList().getPackages().size());
	}

	@Test
	public void unreachableServerThrowsFromTextCallsAndGivesNullLists() throws Exception {
		// The stub is stopped and cleared, so the @After method does not stop it again.
		Jdownloader_API api = stable(9568);
		stub.stop();
		stub = null;
		try {
			// Text queries pass the IOException through to the caller.
			api.getSpeed();
			fail();
		} catch (java.io.IOException expected) {
		}
		// List queries return null instead, for both API classes.
		assertNull(api.getDownloadAllList());
		assertNull(new JDownloader_API_NIGHTLY("127.0.0.1", api.getPortServer()).getDownloadCurrentList());
	}
}
