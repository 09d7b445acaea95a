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
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.renvivo.extended_library.R;
import pl.valnelia.list_queue.ListTaskQueue;
import pl.valnelia.list_queue.QueueTask;
import pl.valnelia.view.LoadingImage;
import pl.valnelia.widget.textview.FontableTextView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValneliaTest {

	private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Bitmap picture(int colour) {
		Bitmap picture = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		return picture;
	}

	@Test
	public void loadingImageShowsServedMissingAndPickedPictures() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/blue.png");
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
		assertEquals(View.VISIBLE, images[0].getChildAt(0).getVisibility());
		screen.setContentView(root);
		ImageView first = (ImageView) images[0].getChildAt(1);
		waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
		assertEquals(Color.BLUE, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(2, 2));
		assertEquals(View.INVISIBLE, images[0].getChildAt(0).getVisibility());
		ImageView second = (ImageView) images[1].getChildAt(1);
		waitFor(() -> images[1].getChildAt(0).getVisibility() == View.INVISIBLE);
		assertEquals(R.drawable.big_no_pic, shadowOf(second.getDrawable()).getCreatedFromResId());
		server.stop(0);

		images[2].loadImageFrom(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1"))
				.putExtra("bitmap-data", true).putExtra("data", picture(Color.GREEN)));
		ImageView third = (ImageView) images[2].getChildAt(1);
		waitFor(() -> third.getDrawable() instanceof BitmapDrawable);
		assertEquals(Color.GREEN, ((BitmapDrawable) third.getDrawable()).getBitmap().getPixel(2, 2));
	}

	/** A queued task that waits for its start signal and notes that it ran. */
	static class Noted extends QueueTask<Void, Void, Void> {
		final List<Integer> ran;
		final CountDownLatch go;

		Noted(List<Integer> ran, CountDownLatch go) {
			this.ran = ran;
			this.go = go;
		}

		protected Void doInBackground(Void... params) {
			try {
				go.await();
			} catch (InterruptedException e) {
				return null;
			}
			synchronized (ran) {
				ran.add(getPosition());
			}
			return null;
		}
	}

	@Test
	public void queueRunsVisibleTasksAndDropsTheRest() throws Exception {
		List<Integer> ran = new ArrayList<Integer>();
		CountDownLatch go = new CountDownLatch(1);
		ListTaskQueue queue = new ListTaskQueue(1, 10);
		for (int position = 0; position < 4; position++)
			new Noted(ran, go).executeForQueue(queue, position);
		queue.removeNotNeededTasks(2, 2, 3);
		go.countDown();
		waitFor(() -> ran.size() >= 2);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran.contains(2) && ran.contains(3));
		assertFalse(ran.contains(1));
		assertFalse(ran.contains(0));
	}

	@Test
	public void fontableTextViewTakesItsFontFromTheAttribute() {
		FontableTextView plain = new FontableTextView(screen, Robolectric.buildAttributeSet().build());
		FontableTextView styled = new FontableTextView(screen,
				Robolectric.buildAttributeSet().addAttribute(R.attr.font, "segoeprb.ttf").build());
		assertNotEquals(plain.getTypeface(), styled.getTypeface());
		assertNotEquals(Typeface.DEFAULT, styled.getTypeface());
	}
}
