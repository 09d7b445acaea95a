/*
 * Stand-in for the servers the app talks to, which cannot be had here: the game server
 * (app-server.example), the ad server (ads.example) and the directions server
 * (maps.googleapis.com), which works a route out from the request. One small HTTP server on this
 * machine; runs and tests reach it through the JVM's proxy settings (http.proxyHost/http.proxyPort),
 * so the URLs in the code stay.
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
		server.createContext("/maps/api/directions/json", this::directions);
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

	/** Stops answering; the proxy settings stay, so no call goes past this machine. */
	public void stop() {
		server.stop(0);
	}

	private void game(HttpExchange exchange) throws IOException {
		Received received = new Received();
		received.fields.putAll(query(exchange));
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
		String pageId = query(exchange).get("view_id");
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
				+ "\",\"background\":\"" + (options.get(1).equals("middle") ? "#2080C0" : "#2080C0FF") + "\",\"link\":\"" + ADS + "click/" + pageId + "\"}");
	}

	/** Speeds in km/h of the travel modes. */
	private static final Map<String, Double> SPEEDS = Map.of("driving", 50.0, "walking", 5.0, "bicycling", 15.0, "transit", 30.0);

	/**
	 * A route through origin, waypoints and destination: one leg per stretch between them, each of
	 * two straight steps meeting half way.
	 */
	private void directions(HttpExchange exchange) throws IOException {
		Map<String, String> request = query(exchange);
		if (request.get("origin") == null || request.get("destination") == null) {
			answer(exchange, "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
			return;
		}
		List<double[]> points = new ArrayList<double[]>();
		List<String> places = new ArrayList<String>();
		places.add(request.get("origin"));
		if (request.get("waypoints") != null) {
			places.addAll(Arrays.asList(request.get("waypoints").split("\\|")));
		}
		places.add(request.get("destination"));
		// Each place is read only as a "lat,lng" pair, so an address or place name, which the
		// Directions API accepts, fails to parse here.
		for (String place : places) {
			String[] latLng = place.split(",");
			points.add(new double[] { Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]) });
		}
		double speed = SPEEDS.getOrDefault(request.getOrDefault("mode", "driving"), 50.0);
		StringBuilder legs = new StringBuilder();
		for (int i = 0; i + 1 < points.size(); i++) {
			double[] from = points.get(i);
			double[] to = points.get(i + 1);
			double[] half = { (from[0] + to[0]) / 2, (from[1] + to[1]) / 2 };
			legs.append(i > 0 ? "," : "").append("{\"steps\":[").append(step(from, half, speed)).append(',')
					.append(step(half, to, speed)).append("]}");
		}
		// Each route here carries only legs, and each leg only its steps. In the Directions API,
		// legs also have their own distance, duration and addresses, and routes have an
		// overview_polyline.
		answer(exchange, "{\"status\":\"OK\",\"routes\":[{\"legs\":[" + legs + "]}]}");
	}

	private static String step(double[] from, double[] to, double speed) {
		double metres = distance(from, to);
		long minutes = Math.max(1, Math.round(metres / 1000 / speed * 60));
		String distance = metres < 1000 ? Math.round(metres) + " m" : String.format(java.util.Locale.US, "%.1f km", metres / 1000);
		return "{\"distance\":{\"value\":" + Math.round(metres) + ",\"text\":\"" + distance + "\"},\"duration\":{\"value\":"
				+ minutes * 60 + ",\"text\":\"" + minutes + (minutes == 1 ? " min" : " mins") + "\"},\"html_instructions\":\"Head to <b>"
				+ to[0] + "," + to[1] + "</b>\",\"polyline\":{\"points\":\"" + (encode(from[0]) + encode(from[1])
				+ encode(to[0] - from[0]) + encode(to[1] - from[1])).replace("\\", "\\\\") + "\"},\"start_location\":{\"lat\":"
				+ from[0] + ",\"lng\":" + from[1] + "}}";
	}

	/** Great-circle distance in metres. */
	private static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** One value of an encoded polyline (the format the directions answer carries). */
	private static String encode(double degrees) {
		long value = Math.round(degrees * 1e5);
		value = value < 0 ? ~(value << 1) : value << 1;
		StringBuilder out = new StringBuilder();
		while (value >= 0x20) {
			out.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}
		return out.append((char) (value + 63)).toString();
	}

	/** The request's query fields, decoded. */
	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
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
