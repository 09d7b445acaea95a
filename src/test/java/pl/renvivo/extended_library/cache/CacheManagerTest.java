/*
 * Tests CacheManager and CacheTable against a local HttpServer on a free port. The server answers
 * /pic.png with a red 8×4 PNG, /page with the current page string, and anything else with 404. It
 * records every request URI in served. Before each test the static fields of CacheManager are
 * nulled by reflection, so getInstance builds a new manager with a new memory cache. The tests
 * compare the files on disk with the served bytes and use served.size() to show that repeated
 * requests were answered from the cache rather than fetched again.
 */
package pl.renvivo.extended_library.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import pl.renvivo.android.model.DatabaseManager;
import pl.renvivo.android.model.DatabaseTable;
import pl.renvivo.extended_library.cache.CacheManager.ReturnType;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheManagerTest {

	private HttpServer server;
	private String base;
	private byte[] png;
	/**
	 * Request URIs in arrival order, with their query strings, so tests can count fetches and
	 * check the parameters sent.
	 */
	private final List<String> served = new ArrayList<String>();
	/**
	 * Body for /page. It is read when each request arrives, so a test must set it before every
	 * refresh.
	 */
	private String page;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Without this reset, a manager built in an earlier test would keep its working directory
		// and memory cache across tests.
		for (String field : new String[] { "INSTANCE", "WORKING_DIRECTORY_PATH", "WORKING_DIRECTORY_FILE", "LRU_CACHE" })
			ReflectionHelpers.setStaticField(CacheManager.class, field, null);
		// A known image: every pixel red. Encoding it as PNG is lossless, so the decoded pixels
		// come back red.
		Bitmap picture = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		png = bytes.toByteArray();
		// Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			served.add(ex.getRequestURI().toString());
			byte[] body = ex.getRequestURI().getPath().equals("/pic.png") ? png
					: ex.getRequestURI().getPath().equals("/page") ? page.getBytes("UTF-8") : null;
			// For a 404 a length of -1 sends no body; for a 200 the exact body length is declared
			// before writing.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			if (body != null)
				out.write(body);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void aRemotePictureIsCachedOnce() throws Exception {
		CacheManager cache = CacheManager.getInstance(context);
		// The first request fetches the picture and writes it to a file; served now holds one
		// entry.
		String path = (String) cache.cache(base + "/pic.png", ReturnType.PATH);
		assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
		assertEquals(1, served.size());
		// FILE, INPUT_STREAM and BITMAP for the same address must all give the same cached
		// content, and served stays at one request.
		assertEquals(path, ((File) cache.cache(base + "/pic.png", ReturnType.FILE)).getPath());
		InputStream stream = (InputStream) cache.cache(base + "/pic.png", ReturnType.INPUT_STREAM);
		assertArrayEquals(png, stream.readAllBytes());
		Bitmap bitmap = (Bitmap) cache.cache(base + "/pic.png", ReturnType.BITMAP);
		assertEquals(Color.RED, bitmap.getPixel(1, 1));
		assertEquals(1, served.size());
		// A 404 answer yields null both as a BITMAP and as a PATH.
		assertNull(cache.cache(base + "/missing.png", ReturnType.BITMAP));
		assertNull(cache.cache(base + "/missing.png", ReturnType.PATH));
		// a URL object is cached by its whole address
		String fromUrl = (String) cache.cache(new URL(base + "/pic.png?v=2"), ReturnType.PATH);
		assertArrayEquals(png, Files.readAllBytes(new File(fromUrl).toPath()));
	}

	@Test
	public void theMemoryCacheAnswersOnlyWhatItHolds() throws Exception {
		CacheManager cache = CacheManager.getInstance(context);
		// Asks for BITMAP first and then PATH, so the file must exist even when the first request
		// was for a bitmap. The second BITMAP request must equal the first.
		Bitmap bitmap = (Bitmap) cache.cache(base + "/pic.png", ReturnType.BITMAP);
		String path = (String) cache.cache(base + "/pic.png", ReturnType.PATH);
		assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
		assertEquals(bitmap, cache.cache(base + "/pic.png", ReturnType.BITMAP));

		// asynchronously, with the result kept in the memory cache
		cache.cache(base + "/pic.png", ReturnType.PATH, false);
		cache.cache(base + "/pic.png", ReturnType.FILE, false);
		// Polls 50 times at 20 ms, about one second, idling the main looper each round so results
		// posted back to the main thread are delivered.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After the asynchronous calls, PATH still gives the same file and BITMAP still decodes
		// red pixels.
		assertEquals(path, cache.cache(base + "/pic.png", ReturnType.PATH));
		assertEquals(Color.RED, ((Bitmap) cache.cache(base + "/pic.png", ReturnType.BITMAP)).getPixel(1, 1));
	}

	@Test
	public void asyncCachingReportsBeginAndFinish() throws Exception {
		List<Object> heard = new ArrayList<Object>();
		// The listener records the return type when loading begins and the loaded data when it
		// finishes.
		CacheManager.getInstance(context).cache(base + "/pic.png", ReturnType.PATH, new LRUCachingListener<String>() {
			public void onLoadingBegin(String sourceUrl, ReturnType returnType) {
				heard.add(returnType);
			}

			public void onLoadingFinish(String sourceUrl, String data) {
				heard.add(data);
			}
		});
		// Polls for up to 100 rounds of 20 ms, stopping as soon as both callbacks have been heard.
		for (int i = 0; i < 100 && heard.size() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The begin callback must come first, carrying PATH. The finish callback then carries a
		// path to a file that exists.
		assertEquals(ReturnType.PATH, heard.get(0));
		assertTrue(new File((String) heard.get(1)).exists());
	}

	/** A caller's page cache: the page for a URL is asked for with the revision it holds. */
	public static class Pages extends CacheTable {
		/**
		 * Rows made here report this Pages instance as their table.
		 */
		public CacheRow doMakeRow() {
			return new CacheRow() {
				public DatabaseTable getTable() {
					return Pages.this;
				}
			};
		}

		protected String setDatabaseName() {
			return "pages";
		}

		/**
		 * For url base/page and rev 1 this gives base/page?rev=1.
		 */
		protected String getFullUrl(String url, String rev) {
			return url + "?rev=" + rev;
		}
	}

	@Test
	public void aPageKeepsItsNewestRevision() throws Exception {
		Pages pages = new Pages();
		// Clears registered instances so that init, at database version 1, sets up only the pages
		// table.
		DatabaseManager.getInstances().clear();
		DatabaseManager.init(context, new DatabaseTable[] { pages }, 1, null);
		page = "{\"revision\":\"1\",\"deleted\":[],\"data\":[{\"id\":\"1\",\"t\":\"a\"},{\"id\":\"2\",\"t\":\"b\"}]}";
		pages.refreshDataFromAPIForUrl(base + "/page", context);
		page = "{\"revision\":\"2\",\"deleted\":[\"1\"],\"data\":[{\"id\":\"2\",\"t\":\"B\"},{\"id\":\"3\",\"t\":\"c\"}]}";
		pages.refreshDataFromAPIForUrl(base + "/page", context);
		// served.get(0) is the first fetch. The second fetch must carry the revision "1" from the
		// first answer, and served records it without scheme or host.
		assertEquals("/page?rev=1", served.get(1));
		// The row is found by the plain URL without a revision. Its data is merged: id 1 is
		// deleted, id 2 is replaced by "B" and id 3 is appended, leaving two items, B then c.
		CacheRow row = (CacheRow) pages.findOne("url = ?", new String[] { base + "/page" }, null);
		assertEquals("2", row.getValue(CacheRow.rev));
		assertEquals(2, row.getJSONArrayCount());
		assertEquals("B", row.getJSONValue(0, "t"));
		assertEquals("c", row.getJSONValue(1, "t"));
	}
}
