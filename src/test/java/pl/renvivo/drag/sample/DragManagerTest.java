/*
 * Exercises the drag-and-drop sample activity under Robolectric by sending touches and drags to it
 * through the Device helpers, aimed at the centres of its views. After each gesture the tests
 * count the children of the drag window and of the label container. JUnit makes a new instance for
 * each test method, so every test starts with a freshly set-up activity and an empty heard list.
 * Listener callbacks append strings to heard, which lets the tests check which callbacks ran and
 * in what order.
 */
package pl.renvivo.drag.sample;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.quanenex.kubus1.Device;
import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragManager;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragTarget;
import pl.renvivo.drag.DragView;
import pl.renvivo.drag.OccupyListener;
import pl.renvivo.drag.R;
import pl.renvivo.drag.SourceClickListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragManagerTest {

	/**
	 * The label and window fields below look up views in this activity, so this field must be
	 * declared and initialised before them.
	 */
	private final DragAndDropActivity sample = Robolectric.buildActivity(DragAndDropActivity.class).setup().get();
	private final ViewGroup label = (ViewGroup) sample.findViewById(R.id.kubus_label_view);
	private final ViewGroup window = (ViewGroup) sample.findViewById(R.id.drag_window);
	private final List<String> heard = new ArrayList<String>();

	/**
	 * Splits an x/y pair, as returned by Device.centre, into the two coordinates that Device.touch
	 * takes.
	 */
	private void touch(int action, int[] at) {
		Device.touch(sample, action, at[0], at[1]);
	}

	/**
	 * Drags from the centre of from to a point 40 right of and 60 below the label's centre. For
	 * example, a label centred at (100, 200) gets a drop at (140, 260).
	 */
	private void dropOnLabel(View from) {
		int[] middle = Device.centre(label);
		Device.drag(sample, Device.centre(from), new int[] { middle[0] + 40, middle[1] + 60 });
	}

	@Test
	public void dragStartsOnlyInsideANonEmptySource() {
		// A down on the label while it holds nothing must not start a drag, so the window stays
		// childless. The following up ends that touch before the next down begins.
		touch(MotionEvent.ACTION_DOWN, Device.centre(label));
		assertEquals(0, window.getChildCount());
		touch(MotionEvent.ACTION_UP, Device.centre(label));
		// The trash bin must not start a drag either. Only the down on console_source1 leaves
		// exactly one child in the window.
		touch(MotionEvent.ACTION_DOWN, Device.centre(sample.findViewById(R.id.trash_bin)));
		assertEquals(0, window.getChildCount());
		touch(MotionEvent.ACTION_DOWN, Device.centre(sample.findViewById(R.id.console_source1)));
		assertEquals(1, window.getChildCount());
	}

	@Test
	public void theSourceIsAskedBeforeTheTargets() {
		dropOnLabel(sample.findViewById(R.id.console_source1));
		// Idles for 1200 ms so the work that follows the drop has finished before the label's
		// children are counted.
		Device.idle(sample, 1200);
		assertEquals(1, label.getChildCount());
		// the label is source and target: a copy dropped on it again is moved at once, not grown
		dropOnLabel(label.getChildAt(0));
		assertEquals(1, label.getChildCount());
		// After the second drop the drag window must hold nothing, and the label still holds a
		// single child.
		assertEquals(0, window.getChildCount());
	}

	@Test
	public void fullTargetsAreSkipped() {
		// A separate manager wired to the same window, so only the one source and the one target
		// registered below take part.
		DragManager manager = new DragManager(sample);
		// Passes zero offsets and the window's current height and width, in the argument order
		// that setWindowParameters takes.
		manager.setWindowParameters(0, 0, window.getHeight(), window.getWidth(), (pl.renvivo.drag.DragWindow) window);
		((pl.renvivo.drag.DragWindow) window).setDragManager(manager);
		manager.addDragSource((DragSource) sample.findViewById(R.id.console_source1));
		// This target covers the label but always reports itself full and not empty. Any drop on
		// it would add "drop" to heard.
		manager.addDragTarget(new DragTarget() {
			public View getView() {
				return label;
			}

			public boolean isEmpty() {
				return false;
			}

			public boolean isFull() {
				return true;
			}

			public void setOccupyListener(OccupyListener occupyListener) {
			}

			public OccupyListener getOccupyListener() {
				return null;
			}

			public boolean onDrop(int x, int y, DragView dragView) {
				heard.add("drop");
				return true;
			}

			public void addDragElement(DragElement dragElement) {
			}
		});
		// Because the only target is full, onDrop must never run (heard stays empty) and the
		// window must be empty once the drag ends.
		dropOnLabel(sample.findViewById(R.id.console_source1));
		assertEquals(0, heard.size());
		assertEquals(0, window.getChildCount());
	}

	@Test
	public void clickAndLongClickAreTold() throws Exception {
		// First puts a copy into the label, so the label has a child that can be clicked.
		dropOnLabel(sample.findViewById(R.id.console_source1));
		Device.idle(sample, 1200);
		((KubusLabelViewContainer) label).setSourceClickListener(new SourceClickListener() {
			public boolean onSourceDragViewLongClick(DragView dragView, DragSource dragSource) {
				heard.add("long");
				return false;
			}

			public boolean onSourceDragViewClick(DragView dragView, DragSource dragSource) {
				heard.add("click");
				return false;
			}
		});
		// A down and an up at the copy's centre must reach only the click listener. Both listeners
		// return false.
		int[] copy = Device.centre(label.getChildAt(0));
		touch(MotionEvent.ACTION_DOWN, copy);
		touch(MotionEvent.ACTION_UP, copy);
		assertEquals("[click]", heard.toString());
		// Idles for 50 ms between the click and the long press, then checks that "long" is heard
		// after "click" and nothing else is added.
		Device.idle(sample, 50);
		Device.longPress(sample, label.getChildAt(0));
		assertEquals("[click, long]", heard.toString());
	}
}
