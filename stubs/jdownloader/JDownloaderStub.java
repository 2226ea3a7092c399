/*
 * Stand-in for JDownloader's remote-control HTTP interface. JDownloader itself is a host program
 * and is not rebuilt here: this small server keeps its state in memory (download status, pause,
 * speed limit, max downloads, premium, the grabber flags, the network IP and the packages of links)
 * and computes every answer from it.
 *
 * Start:  java stubs/jdownloader/JDownloaderStub.java [port] [rcversion] [link ...]
 *         (defaults 10025 and 9568, on 127.0.0.1; links given after them are added at start)
 * Tests:  new JDownloaderStub(0, 9568).start(), then getPort().
 */
package jdownloader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class JDownloaderStub {
	/** Percent that a downloading link moves on at each list request. */
	static final int STEP = 25;
	/** Speed of one downloading link in Kb/s, when no speed limit is set. */
	static final int LINK_SPEED = 250;
	/** Size of every link in MB. */
	static final int LINK_SIZE = 100;
	static final int STABLE_RC_VERSION = 9568;
	static final String ADD_LINKS = "/action/add/links/grabber0/start1/";

	static class FileLink {
		String name;
		String hoster;
		int percent;
	}

	private final HttpServer server;
	private final int rcVersion;
	private final Map<String, List<FileLink>> packages = new LinkedHashMap<String, List<FileLink>>();
	private final Random random = new Random();
	private boolean running = false;
	private boolean paused = false;
	private boolean premium = true;
	private boolean startAfterAdding = false;
	private boolean autoAdding = false;
	private int speedLimit = 0;
	private int maxDownloads = 3;
	private int reconnects = 0;
	private String networkIp = "203.0.113.1";

	public JDownloaderStub(int port, int rcVersion) throws IOException {
		this.rcVersion = rcVersion;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public JDownloaderStub start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10025;
		int rc = args.length > 1 ? Integer.parseInt(args[1]) : STABLE_RC_VERSION;
		JDownloaderStub stub = new JDownloaderStub(port, rc);
		for (int i = 2; i < args.length; i++)
			stub.addLinks(args[i]);
		stub.start();
		System.out.println("JDownloader stand-in on 127.0.0.1:" + stub.getPort() + ", rc version " + rc);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath()
				.replaceFirst("^/get/downloads/(current|all|finished)/(count|list)$", "/get/downloads/$1$2");
		String answer = path.startsWith("/get/downloads/") && path.endsWith("list") ? list(path) : command(path);
		int status = answer == null ? 404 : 200;
		if (answer == null)
			answer = "unknown command " + path;
		byte[] body = answer.getBytes(answer.startsWith("<?xml") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer.startsWith("<?xml")
				? "text/xml; charset=ISO-8859-1" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		if (path.equals("/action/shutdown"))
			new Thread(this::stop).start();
	}

	// answers a plain text command, or null when the path is unknown
	private String command(String path) throws IOException {
		String value = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith(ADD_LINKS)) {
			int added = addLinks(URLDecoder.decode(path.substring(ADD_LINKS.length()), "UTF-8"));
			if (startAfterAdding && added > 0)
				running = true;
			return added + " links added";
		}
		if (path.startsWith("/action/set/premiumenabled/") || path.startsWith("/set/premium/")) {
			premium = Boolean.parseBoolean(value);
			return premium ? "Premium enabled" : "Premium disabled";
		}
		if (path.startsWith("/set/grabber/startafteradding/")) {
			startAfterAdding = Boolean.parseBoolean(value);
			return "startafteradding=" + startAfterAdding;
		}
		if (path.startsWith("/set/grabber/autoadding/")) {
			autoAdding = Boolean.parseBoolean(value);
			return "autoadding=" + autoAdding;
		}
		if (path.startsWith("/action/set/download/limit/")) {
			speedLimit = Integer.parseInt(value);
			return "Speed limit set to " + speedLimit + " Kb/s";
		}
		if (path.startsWith("/action/set/download/max/")) {
			maxDownloads = Integer.parseInt(value);
			return "Max downloads set to " + maxDownloads;
		}
		switch (path) {
		case "/get/speed": return String.valueOf(totalSpeed());
		case "/get/ip": return networkIp;
		case "/get/randomip": return randomIp();
		case "/get/config": return "premium=" + premium + ";speedlimit=" + speedLimit + ";maxdownloads=" + maxDownloads
				+ ";startafteradding=" + startAfterAdding + ";autoadding=" + autoAdding;
		case "/get/version": return "JDownloader stand-in " + rcVersion;
		case "/get/rcversion": return String.valueOf(rcVersion);
		case "/get/speedlimit": return String.valueOf(speedLimit);
		case "/get/isreconnect": return String.valueOf(reconnects > 0);
		case "/get/downloadstatus": return running ? "RUNNING" : "NOT_RUNNING";
		case "/get/downloads/currentcount": return String.valueOf(count(false));
		case "/get/downloads/allcount": return String.valueOf(count(false) + count(true));
		case "/get/downloads/finishedcount": return String.valueOf(count(true));
		case "/action/start": running = true; paused = false; return "Downloads started";
		case "/action/stop": running = false; paused = false; return "Downloads stopped";
		case "/action/toggle": running = !running; paused = false; return running ? "Downloads started" : "Downloads stopped";
		case "/action/pause":
			if (!running)
				return "Downloads not running";
			paused = !paused;
			return paused ? "Downloads paused" : "Downloads resumed";
		// Both update commands only return a message; nothing is checked or installed, unlike
		// JDownloader, which starts its updater.
		case "/action/update/force1": return "Update started (forced)";
		case "/action/update/force0": return "Update started (not forced)";
		// Reconnecting only draws a different address from one fixed range and touches no
		// connection. JDownloader instead reconnects the internet link, and the new address comes
		// from the provider.
		case "/action/reconnect":
			reconnects++;
			String old = networkIp;
			while (networkIp.equals(old))
				networkIp = randomIp();
			return "Reconnected, new IP " + networkIp;
		// Restart only stops the downloads and the server keeps answering. JDownloader would
		// restart its whole program.
		case "/action/restart": running = false; paused = false; return "Restarting JDownloader";
		case "/action/shutdown": running = false; return "Shutting down JDownloader";
		default: return null;
		}
	}

	// adds each whitespace-separated link as a file of the package named after its host
	public int addLinks(String links) {
		int added = 0;
		for (String link : links.trim().split("\\s+")) {
			if (link.isEmpty())
				continue;
			String rest = link.replaceFirst("^[a-zA-Z]+://", "");
			FileLink file = new FileLink();
			file.hoster = rest.split("[/?#]")[0];
			file.name = rest.contains("/") && !rest.endsWith("/") ? rest.substring(rest.lastIndexOf('/') + 1) : file.hoster;
			packages.computeIfAbsent(file.hoster, k -> new ArrayList<FileLink>()).add(file);
			added++;
		}
		return added;
	}

	// the links downloading now: unfinished ones, up to maxDownloads (0 or less: no limit)
	private List<FileLink> active() {
		List<FileLink> active = new ArrayList<FileLink>();
		if (running && !paused)
			for (List<FileLink> files : packages.values())
				for (FileLink file : files)
					if (file.percent < 100 && (maxDownloads <= 0 || active.size() < maxDownloads))
						active.add(file);
		return active;
	}

	private int linkSpeed(FileLink file, List<FileLink> active) {
		if (!active.contains(file))
			return 0;
		// Every link runs at the fixed LINK_SPEED, or an equal share of the limit when that share
		// is lower. A limit of 300 with three active links gives 100 Kb/s each. JDownloader
		// reports measured speeds.
		return speedLimit > 0 ? Math.min(LINK_SPEED, speedLimit / active.size()) : LINK_SPEED;
	}

	private int totalSpeed() {
		List<FileLink> active = active();
		int speed = 0;
		for (FileLink file : active)
			speed += linkSpeed(file, active);
		return speed;
	}

	private int count(boolean finished) {
		int n = 0;
		for (List<FileLink> files : packages.values())
			for (FileLink file : files)
				if ((file.percent >= 100) == finished)
					n++;
		return n;
	}

	private String randomIp() {
		return "203.0.113." + (1 + random.nextInt(254));
	}

	// moves the downloading links on, then answers the list as XML on one line
	private String list(String path) {
		List<FileLink> active = active();
		for (FileLink file : active)
			file.percent = Math.min(100, file.percent + STEP);
		String tag = rcVersion > STABLE_RC_VERSION ? "packages" : "package";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><jdownloader>");
		for (Map.Entry<String, List<FileLink>> entry : packages.entrySet()) {
			List<FileLink> files = new ArrayList<FileLink>();
			for (FileLink file : entry.getValue())
				if (path.endsWith("alllist") || (file.percent >= 100) == path.endsWith("finishedlist"))
					files.add(file);
			if (files.isEmpty())
				continue;
			int speed = 0;
			int inProgress = 0;
			int percents = 0;
			for (FileLink file : files) {
				speed += linkSpeed(file, active);
				inProgress += active.contains(file) && file.percent < 100 ? 1 : 0;
				percents += file.percent;
			}
			// Every link counts as the fixed LINK_SIZE, so two links give 200.00 MB. JDownloader
			// reports each file's real size.
			double size = files.size() * LINK_SIZE;
			double loaded = percents * LINK_SIZE / 100.0;
			xml.append('<').append(tag)
					.append(attribute("package_name", entry.getKey()))
					.append(attribute("package_loaded", String.format(Locale.ROOT, "%.2f MB", loaded)))
					.append(attribute("package_size", String.format(Locale.ROOT, "%.2f MB", size)))
					.append(attribute("package_speed", speed + " Kb/s"))
					.append(attribute("package_ETA", speed == 0 ? "~" : eta((size - loaded) * 1024 / speed)))
					.append(attribute("package_linksinprogress", String.valueOf(inProgress)))
					.append(attribute("package_linkstotal", String.valueOf(files.size())))
					.append(attribute("package_percent", percent(percents / (double) files.size())))
					.append(attribute("package_todo", String.format(Locale.ROOT, "%.2f MB", size - loaded)))
					.append('>');
			for (FileLink file : files) {
				xml.append("<file")
						.append(attribute("file_package", entry.getKey()))
						.append(attribute("file_name", file.name))
						.append(attribute("file_hoster", file.hoster))
						.append(attribute("file_percent", percent(file.percent)))
						.append(attribute("file_speed", linkSpeed(file, active) + " Kb/s"))
						.append(attribute("file_status", file.percent >= 100 ? "Finished"
								: active.contains(file) ? "Downloading" : "Waiting"))
						.append("/>");
			}
			xml.append("</").append(tag).append('>');
		}
		return xml.append("</jdownloader>").toString();
	}

	// two decimals and a comma: 42,50 or 100,00
	private static String percent(double value) {
		return String.format(Locale.ROOT, "%.2f", value).replace('.', ',');
	}

	private static String eta(double seconds) {
		long s = Math.round(seconds);
		return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static String attribute(String name, String value) {
		return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
	}
}
