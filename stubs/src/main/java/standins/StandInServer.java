/*
 * Stand-in for the servers the app talks to, which cannot be had here: the game server
 * (app-server.example) and the ad server (ads.example). One small HTTP server on this machine; runs
 * and tests reach it through the JVM's proxy settings (http.proxyHost/http.proxyPort), so the URLs
 * in the code stay.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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

import javax.imageio.ImageIO;

public class StandInServer {

	/** What one request to the game server carried: its query fields and its body's parts. */
	public static class Received {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
	}

	/** The banners the ad server has, by page id: type/position/options/width x height. */
	private static final Map<String, String> BANNERS = new LinkedHashMap<String, String>();
	static {
		String[] banners = { "69bCqHMz=image/top/manual_close/640x100", "ykjhgfKz=image/bottom/manual_close/640x100",
				"qa4IRsAe=image/middle/manual_close/640x100", "Xy7saSGg=image/top/time:5/640x200",
				"x4aILFxy=image/top/manual_close/time:5/640x200", "7axhRUAe=image/splash/manual_close/640x960",
				"b6gIzIRo=video_image/top/manual_close/640x960", "Rq5I5tpe=video_image/bottom/manual_close/640x960",
				"kMBtquLo=video/top/manual_close/640x360", "69xuqCMz=video/top/manual_close/640x360",
				"A6MIysGo=video/top/manual_close/fullscreen/640x360",
				"Bx7taSob=video/top/manual_close/fullscreen/autoplay/640x360",
				"kubus_home=image/top/manual_close/640x100" };
		for (String banner : banners) {
			BANNERS.put(banner.substring(0, banner.indexOf('=')), banner.substring(banner.indexOf('=') + 1));
		}
	}
	private static final String ADS = "http://ads.example/_mobile_apps/banner_server/";

	private static final List<String> GAME_FIELDS = Arrays.asList("bottle", "fruit_1", "fruit_2",
			"fruit_3", "text", "fb_id", "fb_token");

	public final List<Received> gameRequests = new ArrayList<Received>();
	private final HttpServer server;

	private StandInServer(HttpServer server) {
		this.server = server;
		server.createContext("/_mobile_apps/5porcji/", this::game);
		server.createContext("/_mobile_apps/banner_server/", this::ads);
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

	/** Answers a banner description for a page id, and serves the images it names. */
	private void ads(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		exchange.getRequestBody().readAllBytes();
		if (path.contains("/files/")) {
			String[] size = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')).replaceAll("[^0-9x]", "").split("x");
			BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(path.contains("poster") ? Color.ORANGE : Color.MAGENTA);
			graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
			return;
		}
		String pageId = query == null ? "" : query.replaceAll(".*view_id=([^&]*).*", "$1");
		String banner = BANNERS.get(pageId);
		if (banner == null) {
			answer(exchange, "{\"status\":\"empty\"}");
			return;
		}
		List<String> options = Arrays.asList(banner.split("/"));
		String type = options.get(0);
		String size = options.get(options.size() - 1);
		String[] wh = size.split("x");
		boolean video = type.startsWith("video");
		String time = "0";
		for (String option : options) {
			if (option.startsWith("time:")) {
				time = option.substring(5);
			}
		}
		answer(exchange, "{\"status\":\"ok\",\"modified\":\"" + pageId + "\",\"type\":\"" + type
				+ "\",\"position\":\"" + options.get(1) + "\",\"manual_close\":" + options.contains("manual_close")
				+ ",\"fullscreen\":" + options.contains("fullscreen") + ",\"autoplay\":" + options.contains("autoplay")
				+ ",\"time\":\"" + time + "\",\"image\":\"" + (type.equals("video") ? "" : ADS + "files/" + size + ".png")
				+ "\",\"image_width\":\"" + (video ? 0 : wh[0]) + "\",\"image_height\":\"" + (video ? 0 : wh[1])
				+ "\",\"image_size\":\"0\",\"video\":\"" + (video ? ADS + "files/video.mp4" : "")
				+ "\",\"video_width\":\"" + (video ? 640 : 0) + "\",\"video_height\":\"" + (video ? 360 : 0)
				+ "\",\"video_image\":\"" + (video ? ADS + "files/poster640x360.png" : "")
				+ "\",\"background\":\"#2080C0FF\",\"link\":\"" + ADS + "click/" + pageId + "\"}");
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
