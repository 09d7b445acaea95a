package pl.quanenex.kubus1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** What a device does for a screen under test: it draws frames, takes touches and lets time pass. */
public class Device {

	/** Runs the main looper for ms of its time, drawing a frame at its time every 16 ms. */
	public static void idle(Activity activity, long ms) {
		// The canvas is made once per call and sized from the decor view, floored at 1x1 because
		// Bitmap.createBitmap throws on a zero width or height.
		View screen = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()),
				Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
		// Whole 16 ms frames, so ms is rounded up: 20 ms runs two frames, 32 ms of looper time. An
		// ms of 0 or less runs nothing.
		for (long t = 0; t < ms; t += 16) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			// mAttachInfo is null until the view is attached; then no drawing time is set, but the
			// frame is still drawn.
			Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
			if (attachInfo != null) {
				// Drawing time is set to the clock the looper has just moved to, so whatever is
				// drawn reads this frame's time.
				ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
			}
			screen.draw(canvas);
		}
	}

	/** Lets real time pass (background work of the screen) until done says so. */
	public static void waitFor(Activity activity, long timeoutMs, BooleanSupplier done)
			throws InterruptedException {
		// On timeout this returns without failing; callers assert the condition themselves
		// afterwards.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Each round is 20 ms of real time plus 32 ms of looper time, since idle rounds 20 up
			// to two frames.
			idle(activity, 20);
		}
	}

	public static void touch(Activity activity, int action, int x, int y) {
		// Down time and event time are the same instant; x and y are window coordinates of the
		// decor view.
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(ev);
		// The event goes back to the pool here and must not be kept by anything it was dispatched
		// to.
		ev.recycle();
	}

	public static int[] centre(View v) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		// Halves are integer: a view at (100, 40) sized 51x20 gives (125, 50).
		return new int[] { loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2 };
	}

	/** Touches the view's centre and lets go there. */
	public static void tap(Activity activity, View v) {
		int[] c = centre(v);
		touch(activity, MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(activity, MotionEvent.ACTION_UP, c[0], c[1]);
		idle(activity, 50);
	}

	/** Holds a finger on the view past the long press delay (real time), then moves it a little. */
	public static void longPress(Activity activity, View v) throws InterruptedException {
		int[] c = centre(v);
		touch(activity, MotionEvent.ACTION_DOWN, c[0], c[1]);
		// Real time only; the looper is not run while the finger is held, and no ACTION_UP is
		// sent.
		Thread.sleep(850);
		touch(activity, MotionEvent.ACTION_MOVE, c[0] + 2, c[1]);
	}

	/** Presses at from, moves to to and lets go there. */
	public static void drag(Activity activity, int[] from, int[] to) {
		touch(activity, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// One midway step, with integer halves: from (0, 0) to (100, 51) it passes (50, 25).
		touch(activity, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2);
		touch(activity, MotionEvent.ACTION_MOVE, to[0], to[1]);
		touch(activity, MotionEvent.ACTION_UP, to[0], to[1]);
		idle(activity, 100);
	}
}
