package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/** The JSON/XML API of the new screens (api.ApiService), under /api/. */
class ApiHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		NewsServer.send(exchange, 404, "text/plain", "unknown path");
	}
}
