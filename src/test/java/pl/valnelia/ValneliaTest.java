/*
 * Checks three UI pieces under Robolectric with native graphics: LoadingImage, ListTaskQueue and
 * FontableTextView. The LoadingImage tests start a small HTTP server on the loopback address that
 * returns a solid-colour PNG. They then wait on the main looper until results posted from
 * background loads reach the views. The first test covers a served picture, a missing one and one
 * picked through an activity result. The second holds back the first row's response, so that rows
 * left waiting in a one-slot queue can be dropped before they are fetched. The last test compares
 * typefaces with and without the font attribute.
 */
package pl.valnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.renvivo.extended_library.R;
import pl.valnelia.list_queue.ListTaskQueue;
import pl.valnelia.view.LoadingImage;
import pl.valnelia.widget.textview.FontableTextView;

/**
 * NATIVE graphics mode runs Android's real bitmap code, so compressing, decoding and getPixel work
 * on real pixel data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValneliaTest {

	/**
	 * JUnit makes a new test-class instance for each test, so each test gets its own created,
	 * started and resumed activity.
	 */
	private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Polls up to 200 times with 20 ms sleeps, so the wait lasts about 4 s at most. Each round
	 * runs the pending main-looper tasks so callbacks posted from loader threads can land. On
	 * timeout it returns quietly, and the assertion that follows reports the failure.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * A 6x6 bitmap of one colour; pixel (2, 2) read by the assertions lies inside it.
	 */
	private static Bitmap picture(int colour) {
		Bitmap picture = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		return picture;
	}

	@Test
	public void loadingImageShowsServedMissingAndPickedPictures() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/blue.png");
			// For the 404, a length of -1 means no body is sent, which matches closing the stream
			// without writing.
			ex.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			OutputStream out = ex.getResponseBody();
			if (found)
				out.write(png.toByteArray());
			out.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();

		LoadingImage[] images = new LoadingImage[3];
		RelativeLayout root = new RelativeLayout(screen);
		for (int i = 0; i < 3; i++) {
			images[i] = new LoadingImage(screen, Robolectric.buildAttributeSet().build());
			root.addView(images[i], new RelativeLayout.LayoutParams(60, 60));
		}
		images[0].loadImageFrom(base + "/blue.png", false);
		images[1].loadImageFrom(base + "/none.png", false);
		// The test takes child 0 of a LoadingImage as its loading indicator and child 1 as its
		// ImageView. The indicator must be visible as soon as a load starts, even before the views
		// are attached.
		assertEquals(View.VISIBLE, images[0].getChildAt(0).getVisibility());
		// The views are attached only after both loads have begun, so results arrive for loads
		// started while detached.
		screen.setContentView(root);
		ImageView first = (ImageView) images[0].getChildAt(1);
		waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
		assertEquals(Color.BLUE, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(2, 2));
		assertEquals(View.INVISIBLE, images[0].getChildAt(0).getVisibility());
		// The 60-pixel layout width must be unchanged after the picture is shown.
		assertEquals(60, images[0].getLayoutParams().width);
		ImageView second = (ImageView) images[1].getChildAt(1);
		// The missing picture ends in a resource drawable rather than a BitmapDrawable, so the
		// wait is on the indicator hiding instead.
		waitFor(() -> images[1].getChildAt(0).getVisibility() == View.INVISIBLE);
		assertEquals(R.drawable.big_no_pic, shadowOf(second.getDrawable()).getCreatedFromResId());
		// The server is stopped here, so the third picture can only come from the intent's extras.
		server.stop(0);

		// Request code 1 with RESULT_OK and a content Uri. The expectation is that the green
		// bitmap in the "data" extra is shown, given "bitmap-data" is true.
		images[2].loadImageFrom(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1"))
				.putExtra("bitmap-data", true).putExtra("data", picture(Color.GREEN)));
		ImageView third = (ImageView) images[2].getChildAt(1);
		waitFor(() -> third.getDrawable() instanceof BitmapDrawable);
		assertEquals(Color.GREEN, ((BitmapDrawable) third.getDrawable()).getBitmap().getPixel(2, 2));
		assertEquals(View.INVISIBLE, images[2].getChildAt(0).getVisibility());
	}

	@Test
	public void aListLoadsOnlyTheRowsInViewThroughItsQueue() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
		List<String> served = new ArrayList<String>();
		// Holds the row-0 response for up to 2 s, so the queue's single slot stays busy while rows
		// 1 to 5 wait.
		CountDownLatch firstHeld = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Records every requested path on the server's thread; the test reads it only after
			// the loads have settled.
			served.add(ex.getRequestURI().getPath());
			try {
				if (ex.getRequestURI().getPath().equals("/row0.png"))
					firstHeld.await(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, png.size());
			OutputStream out = ex.getResponseBody();
			out.write(png.toByteArray());
			out.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/row";

		LoadingImage[] rows = new LoadingImage[6];
		RelativeLayout root = new RelativeLayout(screen);
		for (int i = 0; i < 6; i++) {
			rows[i] = new LoadingImage(screen, Robolectric.buildAttributeSet().build());
			root.addView(rows[i], new RelativeLayout.LayoutParams(60, 60));
		}
		screen.setContentView(root);
		// Runs the attach and layout tasks before any load is queued.
		shadowOf(Looper.getMainLooper()).idle();
		// one load at a time: the first row's load runs, the others wait
		ListTaskQueue queue = new ListTaskQueue(1, 10);
		for (int i = 0; i < 6; i++)
			rows[i].loadImageFromWithQueue(base + i + ".png", false, i, queue);
		// the list scrolls on to rows 4 and 5 before the first picture comes
		queue.removeNotNeededTasks(4, 4, 5);
		// Releases the row-0 response, freeing the queue's slot for the rows still waiting.
		firstHeld.countDown();
		ImageView last = (ImageView) rows[5].getChildAt(1);
		ImageView fifth = (ImageView) rows[4].getChildAt(1);
		waitFor(() -> last.getDrawable() instanceof BitmapDrawable && fifth.getDrawable() instanceof BitmapDrawable);
		assertEquals(Color.BLUE, ((BitmapDrawable) fifth.getDrawable()).getBitmap().getPixel(2, 2));
		assertEquals(View.INVISIBLE, rows[5].getChildAt(0).getVisibility());
		// The extra pause and looper run give any load wrongly kept in the queue time to reach the
		// server before the check.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(served.contains("/row1.png") || served.contains("/row2.png") || served.contains("/row3.png"));
		// Row 0's load was already running when the list moved on, yet its picture must not be
		// shown.
		assertFalse(((ImageView) rows[0].getChildAt(1)).getDrawable() instanceof BitmapDrawable);
		server.stop(0);
	}

	@Test
	public void fontableTextViewTakesItsFontFromTheAttribute() {
		FontableTextView plain = new FontableTextView(screen, Robolectric.buildAttributeSet().build());
		FontableTextView styled = new FontableTextView(screen,
				Robolectric.buildAttributeSet().addAttribute(R.attr.font, "segoeprb.ttf").build());
		// Only the styled view has the font attribute, so its typeface must differ both from the
		// plain view's and from the default.
		assertNotEquals(plain.getTypeface(), styled.getTypeface());
		assertNotEquals(Typeface.DEFAULT, styled.getTypeface());
	}
}
