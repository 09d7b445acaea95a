/*
 * Tests a glass model that, given a tilt angle, fills a two-point array with the ends of the juice
 * surface, tracks the juice area and reports through a listener whether juice has reached the rim.
 * Each test builds a fresh glass with a chosen filled height. Every listener call is recorded in
 * order in one list, so entry 0 is the report from the first calculation.
 */
package pl.quanenex.kubus1.drink;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A glass 100 wide and 200 high; the juice area is 100 times the filled height. */
@RunWith(RobolectricTestRunner.class)
public class MathematicCalculationsTest {

	/**
	 * Holds the listener reports in the order they arrive: true for onDrinking and false for
	 * onNotDrinking. JUnit creates a new instance for each test, so every test starts with an
	 * empty list.
	 */
	private final List<Boolean> drinking = new ArrayList<Boolean>();

	private MathematicCalculations glass(int filled) {
		MathematicCalculations glass = new MathematicCalculations(100, 200, 100, filled, 200);
		glass.setDrinkingListener(new DrinkingListener() {
			public void onDrinking() {
				drinking.add(true);
			}

			public void onNotDrinking() {
				drinking.add(false);
			}
		});
		return glass;
	}

	private Point[] surface(MathematicCalculations glass, double beta) {
		// The angle is cast to float. The array passed in is where the two surface points come
		// back.
		return glass.calculateView((float) beta, new Point[2]);
	}

	@Test
	public void littleTiltKeepsATrapezoid() {
		// The area is 100 × 100 = 10000, so the level glass has its surface at 100. At 0.1 the
		// tangent is about 0.1003, which gives a rise of 10 over the width of 100, or 5 on each
		// side: 95 and 105.
		Point[] p = surface(glass(100), 0.1);
		assertEquals(new Point(0, 95), p[0]);
		assertEquals(new Point(100, 105), p[1]);
		p = surface(glass(100), -0.1);
		assertEquals(new Point(0, 105), p[0]);
		assertEquals(new Point(100, 95), p[1]);
		assertEquals(false, drinking.get(0));
	}

	@Test
	public void lowJuiceTiltedFarMakesATriangle() {
		// With area 5000 the surface no longer reaches both walls. Half of 99 × 101 is about 5000,
		// and the slope 101/99 is close to tan 0.8 ≈ 1.03.
		Point[] p = surface(glass(50), 0.8);
		assertEquals(new Point(0, 99), p[0]);
		assertEquals(new Point(99, 200), p[1]);
		p = surface(glass(50), -0.8);
		assertEquals(new Point(1, 200), p[0]);
		assertEquals(new Point(100, 99), p[1]);
	}

	@Test
	public void juiceAboveTheRimSpillsAndIsReportedAsDrinking() {
		// The area of 19000 cannot stay at this tilt, so the surface starts at the rim corner.
		// Trace: 100 × 200 − ½ × 100 × 54 = 20000 − 2700 = 17300, which is the area left.
		MathematicCalculations glass = glass(190);
		Point[] p = surface(glass, 0.5);
		assertEquals(new Point(0, 0), p[0]);
		assertEquals(new Point(100, 54), p[1]);
		assertEquals(17300f, glass.getField(), 0.5f);
		assertEquals(true, drinking.get(0));
	}

	@Test
	public void pastHorizontalTheGlassIsEmpty() {
		MathematicCalculations glass = glass(100);
		// Two radians is past a quarter turn, so the area drops to zero.
		surface(glass, 2.0);
		assertEquals(0f, glass.getField(), 0f);
	}
}
