// Replacement for the joke reader's own server, which can't be had: the update check and the click
// statistics, on the plain JDK. Run: java stubs/server/AppServer.java PORT VERSIONCODE UPDATE_URL
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);
	}

	/** Port 0 takes a free port. Each day's click total is kept while the server runs. */
	public static HttpServer start(int port, int versionCode, String updateUrl) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		Map<String, Integer> clicks = new HashMap<>();
		// Answers the address when the offered version is newer than the app's, else nothing.
		server.createContext("/update", exchange -> {
			int version = Integer.parseInt(query(exchange).get("version"));
			answer(exchange, versionCode > version ? updateUrl : "");
		});
		server.createContext("/click", exchange -> {
			Map<String, String> query = query(exchange);
			String day = query.get("date");
			int total;
			synchronized (clicks) {
				total = clicks.merge(day, Integer.parseInt(query.get("pv")), Integer::sum);
			}
			System.out.println("clicks on " + day + ": " + total);
			answer(exchange, String.valueOf(total));
		});
		server.start();
		System.out.println("server on port " + server.getAddress().getPort());
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv[1]);
		}
		return query;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
