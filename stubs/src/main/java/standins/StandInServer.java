/*
 * Stand-in for the servers the app talks to, which cannot be had here: the game server
 * (app-server.example). One small HTTP server on this machine; runs and tests reach it through the
 * JVM's proxy settings (http.proxyHost/http.proxyPort), so the URLs in the code stay.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

	/** What one request to the game server carried: its query fields and its body's parts. */
	public static class Received {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
	}

	private static final List<String> GAME_FIELDS = Arrays.asList("bottle", "fruit_1", "fruit_2",
			"fruit_3", "text", "fb_id", "fb_token");

	public final List<Received> gameRequests = new ArrayList<Received>();
	private final HttpServer server;

	private StandInServer(HttpServer server) {
		this.server = server;
		server.createContext("/_mobile_apps/5porcji/", this::game);
		server.start();
	}

	/** Starts on a free port of this machine and points the JVM's HTTP proxy at it. */
	public static StandInServer startAsProxy() throws IOException {
		StandInServer standIn = new StandInServer(
				HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.server.getAddress().getPort()));
		return standIn;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void game(HttpExchange exchange) throws IOException {
		Received received = new Received();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				received.fields.put(pair.substring(0, eq),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (type != null && type.contains("boundary=")) {
			readParts(body, type.substring(type.indexOf("boundary=") + 9), received.parts);
		}
		synchronized (gameRequests) {
			gameRequests.add(received);
		}
		boolean complete = received.fields.keySet().containsAll(GAME_FIELDS);
		answer(exchange, complete ? "{\"status\":\"ok\"}" : "{\"status\":\"error\"}");
	}

	/** Splits a multipart body into its named parts. */
	private static void readParts(byte[] body, String boundary, Map<String, byte[]> parts) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headEnd < 0 || name < 0 || name > headEnd) {
				continue;
			}
			String partName = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(headEnd + 4, part.length() - 2);
			parts.put(partName, value.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
