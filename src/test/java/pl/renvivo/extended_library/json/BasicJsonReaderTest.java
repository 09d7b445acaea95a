/*
 * Checks the GET, form POST and multipart POST helpers of BasicJsonReader and AdsBasicJsonReader
 * against a local HttpServer. The /object and /array paths give fixed JSON. The /echo path answers
 * with the request's Content-Type header and raw body wrapped in a JSON object, so a test can
 * check what the reader actually sent. A request for an unknown path must surface as a
 * JSONException.
 */
package pl.renvivo.extended_library.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.tallatix.ads_library.AdsBasicJsonReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BasicJsonReaderTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/object", ex -> answer(ex, "{\"a\":1}"));
		server.createContext("/array", ex -> answer(ex, "[1,2,3]"));
		// Echoes what was posted, so the test sees what the reader sent.
		server.createContext("/echo", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// JSONObject.quote escapes quotes and line breaks, so a multipart body full of CRLF
			// pairs comes back intact as a JSON string.
			answer(ex, "{\"type\":" + JSONObject.quote(ex.getRequestHeaders().getFirst("Content-Type"))
					+ ",\"body\":" + JSONObject.quote(body.toString("UTF-8")) + "}");
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Declares the exact byte length before writing, and closes the body to end the exchange.
	 */
	private static void answer(com.sun.net.httpserver.HttpExchange ex, String text) throws java.io.IOException {
		byte[] bytes = text.getBytes("UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void readsGetPostAndMultipartAnswers() throws Exception {
		assertEquals(1, BasicJsonReader.getJsonFrom(base + "/object").getInt("a"));
		assertEquals(3, BasicJsonReader.getJsonArrayFrom(base + "/array").length());

		// A single form entry gives the urlencoded body only one possible order, os=Android.
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("os", "Android");
		JSONObject posted = AdsBasicJsonReader.getJSONFromUrlWithPost(base + "/echo", form);
		assertEquals("application/x-www-form-urlencoded", posted.getString("type"));
		assertEquals("os=Android", posted.getString("body"));

		// A file part keyed label holding the ASCII bytes P, N and G. The multipart body must
		// contain the os field, a label part whose filename matches its key, and those bytes
		// between a blank line and a CRLF.
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("label", new byte[] { 'P', 'N', 'G' });
		JSONObject multipart = BasicJsonReader.getJSONFromUrlWithMultipartPost(base + "/echo", form, files);
		assertTrue(multipart.getString("type").startsWith("multipart/form-data"));
		String body = multipart.getString("body");
		assertTrue(body.contains("name=\"os\"\r\n\r\nAndroid\r\n"));
		assertTrue(body.contains("name=\"label\"; filename=\"label\""));
		assertTrue(body.contains("\r\n\r\nPNG\r\n"));
	}

	/**
	 * No context matches /missing, so the server answers 404. The reader must report that as a
	 * JSONException.
	 */
	@Test(expected = org.json.JSONException.class)
	public void failedConnectionIsAJsonException() throws Exception {
		BasicJsonReader.getJsonFrom(base + "/missing");
	}
}
