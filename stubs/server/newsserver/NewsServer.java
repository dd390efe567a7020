/*
 * Stand-in for the news portal's server, which is not available here: a small local HTTP server that
 * computes its answers from the data set in stubs/server/data. ApiHandler serves the JSON/XML API of
 * the new screens (api.ApiService), RssHandler the RSS feeds and /services/* answers of the older ones
 * (JMMSyncService), and "/launch/" counts the launch pings of KTMediaMetrie.
 * Run alone: java -cp target/test-classes:<gson jar> newsserver.NewsServer [port]   (tests and the start
 * command start it in-process).
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsServer {

	/** Settings the app reads for its hosts; {@link #useForApp()} points them at this server. */
	public static final String API_URL = "pelrolor.api.url";
	public static final String JMM_URL = "pelrolor.jmm.url";
	public static final String PING_URL = "pelrolor.ping.url";

	public static final File DATA = new File("stubs/server/data");

	private final HttpServer server;
	private final ApiHandler api = new ApiHandler();
	/** Paths of the launch pings received, in order. */
	public final List<String> pings = new CopyOnWriteArrayList<>();

	private NewsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", api);
		server.createContext("/", new RssHandler());
		server.createContext("/launch/", exchange -> {
			pings.add(exchange.getRequestURI().toString());
			send(exchange, 200, "text/plain", "ok");
		});
		server.start();
	}

	/** Starts a server on the given port (0: any free port). */
	public static NewsServer start(int port) throws IOException {
		return new NewsServer(port);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points the app's host settings at this server. */
	public NewsServer useForApp() {
		System.setProperty(API_URL, baseUrl() + "/api/");
		System.setProperty(JMM_URL, baseUrl());
		System.setProperty(PING_URL, baseUrl() + "/launch/");
		return this;
	}

	/** Whether the home answer carries the special edition of home.json (off by default). */
	public NewsServer withSpecialEdition(boolean live) {
		api.specialEditionLive = live;
		return this;
	}

	/** Nids the home answer gives as focus news, in place of those of home.json. */
	public NewsServer withFocus(String... nids) {
		api.focusNids = nids;
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("news stand-in server on " + s.baseUrl());
	}
}
