/*
 * Checks the drop rules of the fruit drag-and-drop views without any activity: the blender
 * target's acceptDrop, and the shelf slot's allowDrag and acceptDrop. onDrop and onDropCompleted
 * are called by hand to move the views between states.
 */
package pl.quanenex.kubus1.dragdrop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.quanenex.kubus1.R;

@RunWith(RobolectricTestRunner.class)
public class DropRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private FruitSource fruit(int id) {
		FruitSource source = new FruitSource(context);
		source.setIdentifier(id);
		return source;
	}

	private DragView lifted() {
		Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// A 10x10 bitmap is enough for the dragged view that onDrop is given.
		return new DragView(context, b, 0, 0, 0, 0, 10, 10);
	}

	@Test
	public void blenderTakesThreeDifferentFruitsAndRefusesMore() {
		FruitMultiTarget blender = new FruitMultiTarget(context);
		int[] ids = { R.drawable.ananas, R.drawable.arbuz, R.drawable.banan };
		for (int id : ids) {
			FruitSource source = fruit(id);
			// Each fruit must be accepted before it is dropped.
			assertTrue(blender.acceptDrop(source, 0, 0, 0, 0, null, null));
			blender.onDrop(source, 0, 0, 0, 0, lifted(), null);
		}
		assertFalse(blender.empty());
		// A fourth fruit is refused once three are in.
		assertFalse(blender.acceptDrop(fruit(R.drawable.kiwi), 0, 0, 0, 0, null, null));
	}

	@Test
	public void shelfSlotTakesBackOnlyItsOwnFruitOnceItIsGone() {
		FruitSource slot = fruit(R.drawable.kiwi);
		FruitSource other = fruit(R.drawable.mango);
		assertTrue(slot.allowDrag());
		// A full slot refuses even its own fruit.
		assertFalse(slot.acceptDrop(slot, 0, 0, 0, 0, null, null));
		// A finished drag out of the slot empties it, so it can no longer be dragged.
		slot.onDropCompleted(null, true);
		assertFalse(slot.allowDrag());
		assertFalse(slot.acceptDrop(other, 0, 0, 0, 0, null, null));
		// A separate view with the kiwi identifier is accepted, so the match is by identifier, not
		// by object.
		assertTrue(slot.acceptDrop(fruit(R.drawable.kiwi), 0, 0, 0, 0, null, null));
		slot.onDrop(null, 0, 0, 0, 0, null, null);
		assertTrue(slot.allowDrag());
	}
}
