package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/** The RSS feeds and the /services/* XML answers of the older screens (JMMSyncService). */
class RssHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		NewsServer.send(exchange, 404, "text/plain", "unknown path");
	}
}
