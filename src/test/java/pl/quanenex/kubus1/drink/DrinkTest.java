package pl.quanenex.kubus1.drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import pl.quanenex.kubus1.Device;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.KubusStart;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.MediaPlay;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrinkTest {

	private SensorManager sensors;
	private ActivityController<DrinkActivity> controller;
	private DrinkActivity drink;

	@Before
	public void fromTheBottle() {
		// Media info is set up before any activity is built.
		KubusStart.giveMediaInfo();
		Context app = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered on the shadow first, so the activity finds a sensor to
		// listen to and the readings sent later reach it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		KubusApp.setChoosedFruits(new Integer[] { R.drawable.kiwi, R.drawable.mango, R.drawable.wisnia });
		KubusApp.backgroundPlayer = MediaPlay.CreateBackgroundSound(app, R.raw.background);
		controller = Robolectric.buildActivity(DrinkActivity.class, new Intent(app, DrinkActivity.class)).setup();
		drink = controller.get();
		// the device's camera surface comes up
		CameraSurface surface = (CameraSurface) ((ViewGroup) drink.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The holder callbacks are driven by hand with a 320x470 surface, and the preview must be
		// running afterwards.
		surface.surfaceCreated(holder);
		surface.surfaceChanged(holder, 0, 320, 470);
		assertTrue(shadowOf(surface.camera).isPreviewing());
		Device.idle(drink, 50);
	}

	/** Sends one accelerometer reading of gravity tilted by degrees from upright. */
	private void send(double degrees) {
		// Gravity 9.81 is split between x and y: 0 degrees gives (0, 9.81), and 90 degrees gives
		// (9.81, 0).
		double a = Math.toRadians(degrees);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { (float) (9.81 * Math.sin(a)), (float) (9.81 * Math.cos(a)), 0f }).build());
	}

	/** Sends one reading and lets the screen draw. */
	private void tilt(double degrees) {
		send(degrees);
		Device.idle(drink, 32);
	}

	/**
	 * Returns the first row from the top whose pixel in column x has the juice colour, or -1 if
	 * the column has none.
	 */
	private int juiceTop(int x) {
		JuiceView juice = (JuiceView) drink.findViewById(R.id.juice_view);
		Bitmap b = Bitmap.createBitmap(juice.getWidth(), juice.getHeight(), Bitmap.Config.ARGB_8888);
		juice.draw(new Canvas(b));
		for (int y = 0; y < b.getHeight(); y++)
			if (b.getPixel(x, y) == KubusApp.choosenColor)
				return y;
		return -1;
	}

	@Test
	public void tiltToDrinkUntilTheGlassIsEmpty() {
		tilt(0);
		int level = juiceTop(160);
		assertTrue(level > 0);
		// a tilt moves the surface: it rises on one side
		tilt(5);
		// Column 12 is near the left edge. A smaller y means the surface there has risen.
		assertTrue(juiceTop(12) < level);
		assertFalse(MediaPlay.isLoopIsRunning());
		// a change under the noise threshold leaves the surface where it was
		int tilted = juiceTop(12);
		// A 0.3 degree change stays under the noise threshold.
		tilt(5.3);
		assertEquals(tilted, juiceTop(12));
		// a tilt the other way followed by a small change before the next frame still moves it
		send(-5);
		tilt(-5.3);
		assertTrue(juiceTop(12) > tilted);
		// near the rim the gulp loops; upright again it stops
		tilt(12);
		assertTrue(MediaPlay.isLoopIsRunning());
		tilt(0);
		assertFalse(MediaPlay.isLoopIsRunning());
		tilt(12);
		assertTrue(MediaPlay.isLoopIsRunning());
		// leaving pauses the music and the gulp
		controller.pause();
		assertFalse(MediaPlay.isLoopIsRunning());
		assertFalse(KubusApp.backgroundPlayer.isPlaying());
		controller.resume();
		// past horizontal the glass empties and the screen closes
		tilt(120);
		Device.idle(drink, 32);
		assertTrue(drink.isFinishing());
	}
}
