/*
 * Tests a drag sample in which copies from three console sources are dragged onto a label. A
 * placed copy can be moved, a drop outside any target sends it to the trash, and a long press
 * removes it. The label logs under the tag Empty when the last copy leaves and under FULL when the
 * copy making 100 lands. Pausing the activity ends a drag in progress, and a new activity is built
 * for each test.
 */
package pl.renvivo.drag.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import pl.quanenex.kubus1.Device;
import pl.renvivo.drag.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragAndDropTest {

	private ActivityController<DragAndDropActivity> controller = Robolectric.buildActivity(DragAndDropActivity.class).setup();
	private DragAndDropActivity sample = controller.get();

	private void drag(View from, int toX, int toY) {
		Device.drag(sample, Device.centre(from), new int[] { toX, toY });
		// The 1100 ms idle lets drop and trash animations finish.
		Device.idle(sample, 1100);
	}

	@Test
	public void copiesGoOntoTheLabelMoveAndLeave() throws Exception {
		ViewGroup label = (ViewGroup) sample.findViewById(R.id.kubus_label_view);
		ViewGroup window = (ViewGroup) sample.findViewById(R.id.drag_window);
		int[] middle = Device.centre(label);
		int[] consoles = { R.id.console_source1, R.id.console_source2, R.id.console_source3 };
		for (int i = 0; i < 3; i++)
			drag(sample.findViewById(consoles[i]), middle[0] + 40 + 30 * i, middle[1] + 60);
		assertEquals(3, label.getChildCount());
		// The floating copy is removed from the drag window after each drop.
		assertEquals(0, window.getChildCount());
		// The source keeps its image, because only a copy was dragged.
		assertNotNull(((ImageView) sample.findViewById(R.id.console_source1)).getDrawable());

		// a placed copy moves to another spot
		View first = label.getChildAt(0);
		drag(first, middle[0], middle[1] + 120);
		assertEquals(3, label.getChildCount());
		// The moved copy becomes the last child and sits lower than before.
		assertTrue(label.getChildAt(2).getTop() > first.getTop());

		// dropped outside any target it flies into the trash
		int[] console = Device.centre(sample.findViewById(R.id.console_source2));
		// A console is not a drop target, so the copy is sent to the trash.
		drag(label.getChildAt(0), console[0], console[1]);
		assertEquals(2, label.getChildCount());
		assertEquals(0, window.getChildCount());

		// a long press shrinks one away, the last one leaving reports empty
		for (int left = 2; left > 0; left--) {
			Device.longPress(sample, label.getChildAt(0));
			Device.idle(sample, 1500);
			assertEquals(left - 1, label.getChildCount());
		}
		// Empty is logged once, after the last copy leaves.
		assertEquals(1, ShadowLog.getLogsForTag("Empty").size());

		// the copy that fills the label to 100 reports full, once it has landed
		ConsoleSource console1 = (ConsoleSource) sample.findViewById(R.id.console_source1);
		for (int i = 0; i < 99; i++)
			((KubusLabelViewContainer) label).addDragElement(console1.dragFromSource(0, 0));
		drag(console1, middle[0], middle[1]);
		assertEquals(1, ShadowLog.getLogsForTag("FULL").size());

		// leaving mid-drag ends the drag
		int[] c = Device.centre(sample.findViewById(R.id.console_source3));
		Device.touch(sample, MotionEvent.ACTION_DOWN, c[0], c[1]);
		// A down event on a source alone puts a floating copy in the drag window.
		assertEquals(1, window.getChildCount());
		controller.pause();
		assertEquals(0, window.getChildCount());
	}
}
