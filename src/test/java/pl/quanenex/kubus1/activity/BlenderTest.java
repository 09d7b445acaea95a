/*
 * Robolectric tests of the fruit blender screen, reached as a user would by clicking game1 on Home
 * and building the intent it sends. Helpers find shelf slots, drag fruits into the jug and feed
 * accelerometer events. One test pages the shelf to its end. The other fills the jug, swaps a
 * fruit, mixes by shaking and checks the hand-over to Bottle. Real sleeps are combined with looper
 * idling because the screen times some steps by the wall clock.
 */
package pl.quanenex.kubus1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import pl.quanenex.kubus1.Device;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.KubusStart;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.dragdrop.FruitMultiTarget;
import pl.quanenex.kubus1.dragdrop.FruitSource;
import pl.quanenex.kubus1.dragdrop.Fruits;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlenderTest {

	private Blender blender;
	private SensorManager sensors;

	@Before
	public void startFromHome() throws Exception {
		KubusStart.giveMediaInfo();
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer before Blender is built, so the screen can find one and shake
		// can reach its listeners.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.game1).performClick();
		// Blender is built from the very intent Home sent, so it starts with the same extras.
		Intent intent = shadowOf(home).getNextStartedActivity();
		blender = Robolectric.buildActivity(Blender.class, intent).setup().get();
		// the alert asking for 3 fruits is shown for 3 s
		Thread.sleep(3300);
		// Idling after the real sleep runs the looper tasks whose time has come.
		idle(500);
	}

	private void idle(long ms) {
		Device.idle(blender, ms);
	}

	private FruitSource slot(int index) {
		// Each shelf holds two slots: index 5 is shelf child 2, slot2, and index 23 is shelf child
		// 11, slot2.
		View shelf = ((android.view.ViewGroup) blender.findViewById(R.id.fruit_holder)).getChildAt(index / 2);
		return (FruitSource) shelf.findViewById(index % 2 == 0 ? R.id.slot1 : R.id.slot2);
	}

	private void dragIn(int index) {
		Device.drag(blender, Device.centre(slot(index)), Device.centre(blender.findViewById(R.id.blender)));
	}

	/** Strong shakes 60 ms apart; the mixer reads the wall clock. */
	private void shake(int times) throws InterruptedException {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < times; i++) {
			Thread.sleep(60);
			// The sign flips on each event, so consecutive readings differ by 20 on every axis.
			float v = i % 2 == 0 ? 10f : -10f;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { v, v, v }).build());
			idle(16);
		}
	}

	@Test
	public void theRightArrowLeadsToTheLastFruits() throws Exception {
		View right = blender.findViewById(R.id.arrow_right);
		// Tapping stops as soon as the arrow turns off, with 20 taps as an upper bound.
		for (int taps = 0; taps < 20 && right.isEnabled(); taps++) {
			Device.tap(blender, right);
			idle(500);
		}
		assertFalse(right.isEnabled());
		Rect shown = new Rect();
		assertTrue(slot(23).getGlobalVisibleRect(shown));
		// A visible width equal to the full width means the last slot is shown whole, not clipped
		// by the scroll view.
		assertEquals(slot(23).getWidth(), shown.width());
		dragIn(23);
		// The first fruit put into the empty jug lands at place 0.
		assertEquals(Fruits.getFruitFromFruitTable(23).resIdentifer, (int) ((FruitMultiTarget) blender.findViewById(R.id.blender)).getSources()[0]);
		Device.tap(blender, blender.findViewById(R.id.arrow_left));
		idle(500);
		assertTrue(right.isEnabled());
	}

	@Test
	public void mixThreeFruitsAndGoToTheBottle() throws Exception {
		assertEquals(blender.getString(R.string.choose_3_fruits),
				((TextView) blender.findViewById(R.id.alert_view)).getText().toString());
		FruitMultiTarget jug = (FruitMultiTarget) blender.findViewById(R.id.blender);
		View ok = blender.findViewById(R.id.ok_button);
		View left = blender.findViewById(R.id.arrow_left);
		assertFalse(left.isEnabled());
		blender.findViewById(R.id.arrow_right).performClick();
		idle(500);
		assertTrue(blender.findViewById(R.id.fruit_holder_scroll).getScrollX() > 0);
		assertTrue(left.isEnabled());
		left.performClick();
		idle(500);

		dragIn(0);
		dragIn(1);
		// Two fruits are not enough to enable OK.
		assertFalse(ok.isEnabled());
		dragIn(2);
		assertEquals(Fruits.getFruitFromFruitTable(2).resIdentifer, (int) jug.getSources()[2]);
		// The slot whose fruit went in is faded to 0.3.
		assertEquals(0.3f, slot(2).getAlpha(), 0.01f);
		assertTrue(ok.isEnabled());

		// a fourth fruit is refused
		dragIn(3);
		// Slot 3 keeps full alpha, so the jug refused it and the fruit stayed on the shelf.
		assertEquals(1f, slot(3).getAlpha(), 0.01f);

		// one goes back out to its slot, another comes in
		jug.invalidate();
		// The jug is redrawn and the looper run before its location is read.
		idle(50);
		int[] loc = new int[2];
		jug.getLocationOnScreen(loc);
		// A point low in the middle of the jug, just above its bottom tenth; the checks below show
		// that it picks up the fruit at place 0, which goes back to slot 0.
		Device.drag(blender, new int[] { loc[0] + jug.getWidth() / 2, loc[1] + jug.getHeight() - jug.getHeight() / 10 - 20 },
				Device.centre(slot(0)));
		assertEquals(null, jug.getSources()[0]);
		assertEquals(1f, slot(0).getAlpha(), 0.01f);
		// With a place free again, OK turns off.
		assertFalse(ok.isEnabled());
		// Fruit 3 fills the freed place 0, as the check on choosenFruits[0] at the end confirms.
		dragIn(3);
		assertTrue(ok.isEnabled());

		ok.performClick();
		idle(100);
		assertEquals(View.VISIBLE, blender.findViewById(R.id.cover).getVisibility());
		assertEquals(blender.getString(R.string.shake_it_to_be_mixed),
				((TextView) blender.findViewById(R.id.alert_view)).getText().toString());
		blender.onBackPressed();
		// Back is ignored while the mix is pending.
		assertFalse(blender.isFinishing());

		// shakes in the first 2 s after the prompt do not count
		shake(10);
		ProgressBar progress = (ProgressBar) blender.findViewById(R.id.progress);
		assertEquals(0, progress.getProgress());
		Thread.sleep(2000);
		shake(30);
		// Waits up to 100 rounds of 50 ms, about 5 s of real time, for the progress to reach 100.
		for (int i = 0; i < 100 && progress.getProgress() < 100; i++) {
			Thread.sleep(50);
			idle(16);
		}
		assertEquals(100, progress.getProgress());
		// the juice in the machine has the colour that the chosen fruits give
		View machine = blender.findViewById(R.id.blender_view);
		Bitmap drawn = Bitmap.createBitmap(machine.getWidth(), machine.getHeight(), Bitmap.Config.ARGB_8888);
		machine.draw(new Canvas(drawn));
		// Reads the pixel at the horizontal centre, two thirds of the way down the machine view.
		assertEquals(KubusApp.choosenColor, drawn.getPixel(machine.getWidth() / 2, machine.getHeight() * 2 / 3));
		assertTrue(ok.isEnabled());
		ok.performClick();
		Intent bottle = shadowOf(blender).getNextStartedActivity();
		assertEquals(Bottle.class.getName(), bottle.getComponent().getClassName());
		assertEquals(Fruits.getFruitFromFruitTable(3).resIdentifer, KubusApp.choosenFruits[0].resIdentifer);
		// Exactly three chosen fruits are kept for the hand-over.
		assertEquals(3, KubusApp.choosenFruits.length);
	}
}
