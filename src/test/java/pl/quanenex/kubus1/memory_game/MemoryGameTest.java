/*
 * Plays the memory card game starting from the home screen. A home click starts the level chooser,
 * and a level click starts the game, whose grid cards flip when their back is clicked. face maps
 * m_s2 to m_s1 so the special pair compares equal. One test plays level one to the end, checking
 * that a mismatch flips back, matched pairs fade, and the end dialog shows the time and stars,
 * which are saved and then shown on the chooser. Another checks the size of the level-five deal,
 * and the last calls the private star method directly for times at its bounds.
 */
package pl.quanenex.kubus1.memory_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import pl.quanenex.kubus1.Device;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.KubusStart;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.Home;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoryGameTest {

	private ActivityController<MemoryGameChooseLevel> chooser;
	private ActivityController<MemoryGame> memoryController;
	private MemoryGame memory;
	private GridView grid;

	@Before
	public void fromHome() {
		KubusStart.giveMediaInfo();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.game3).performClick();
		// The chooser is built from the intent that the home click started.
		chooser = Robolectric.buildActivity(MemoryGameChooseLevel.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	private View level(int n) {
		// Level views are looked up by resource name, from memory_game_rl1 to memory_game_rl6.
		return chooser.get().findViewById(chooser.get().getResources().getIdentifier("memory_game_rl" + n, "id", "pl.quanenex.kubus1"));
	}

	private void start(int n) {
		level(n).performClick();
		// The game is built from the intent that the level click started.
		memoryController = Robolectric.buildActivity(MemoryGame.class, shadowOf(chooser.get()).getNextStartedActivity()).setup();
		memory = memoryController.get();
		grid = (GridView) memory.findViewById(R.id.memory_grid_view);
		Device.idle(memory, 50);
	}

	/** The picture under a card; the two special cards count as one. */
	private int face(int position) {
		ImageView face = (ImageView) grid.getChildAt(position).findViewById(R.id.grid_item_2);
		// The face is identified by the resource its drawable was created from.
		int id = shadowOf(face.getDrawable()).getCreatedFromResId();
		return id == R.drawable.m_s2 ? R.drawable.m_s1 : id;
	}

	private void tap(int position) {
		grid.getChildAt(position).findViewById(R.id.grid_item_1).performClick();
		Device.idle(memory, 50);
	}

	private boolean faceUp(int position) {
		// Child 1 of the flipper is the face side.
		return ((ViewAnimator) grid.getChildAt(position).findViewById(R.id.viewFlipper)).getDisplayedChild() == 1;
	}

	@Test
	public void findAllPairsOnLevelOne() {
		for (int n = 1; n <= 6; n++)
			assertFalse(((ViewGroup) level(n).findViewById(R.id.starContainer)).getChildAt(0).isEnabled());
		start(1);
		assertEquals(6, grid.getChildCount());
		assertEquals(2, grid.getNumColumns());

		int a = 0, b = 1;
		// With six cards in three pairs, only one other card matches card 0, so b ends at 1 or 2.
		while (face(b) == face(a))
			b++;
		tap(a);
		tap(b);
		assertTrue(faceUp(a) && faceUp(b));
		// This third tap falls on a card other than a and b, and it turns the unmatched pair back.
		// The wrap to b + 2 covers b + 1 landing on a.
		tap(b + 1 == a ? b + 2 : (b + 1) % 6);
		Device.idle(memory, 1000);
		assertFalse(faceUp(a) || faceUp(b));
		// The third card does not stay face up either.
		for (int i = 0; i < 6; i++)
			assertFalse(faceUp(i));

		int pairs = 0;
		for (int i = 0; i < 6; i++)
			for (int j = i + 1; j < 6; j++)
				if (face(i) == face(j) && grid.getChildAt(i).findViewById(R.id.viewFlipper).getVisibility() == View.VISIBLE) {
					tap(i);
					tap(j);
					// the player leaves while the last pair fades: the score still comes
					if (++pairs == 3)
						memoryController.pause();
					// The 1600 ms idle covers the fade, after which the matched card is invisible.
					Device.idle(memory, 1600);
					assertEquals(View.INVISIBLE, grid.getChildAt(i).findViewById(R.id.viewFlipper).getVisibility());
				}
		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end.isShowing());
		// The time reads 00:0 followed by one digit, which is under ten seconds.
		assertTrue(((TextView) end.findViewById(R.id.falling_game_score)).getText().toString().matches("00:0\\d"));
		assertTrue(((LinearLayout) end.findViewById(R.id.falling_game_dialog_stars)).getChildAt(2).isEnabled());
		// Three stars for level one are stored under level_memory1.
		assertEquals(3, KubusApp.mPrefs.getInt("level_memory1", 0));
		end.findViewById(R.id.dialog_ok_button).performClick();
		assertTrue(memory.isFinishing());
		// Pausing and resuming the chooser makes it show the new stars.
		chooser.pause().resume();
		assertTrue(((ViewGroup) level(1).findViewById(R.id.starContainer)).getChildAt(2).isEnabled());
	}

	@Test
	public void levelFiveDealsTwentyCardsInFourColumns() {
		start(5);
		// Twenty cards are laid out in four columns.
		assertEquals(20, grid.getChildCount());
		assertEquals(4, grid.getNumColumns());
		int[] count = new int[20];
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 20; j++)
				if (face(i) == face(j))
					count[i]++;
		for (int c : count)
			assertEquals(2, c);
	}

	@Test
	public void starsForTheTime() {
		start(1);
		// The bounds at 16000, 31000 and 46000 ms step the stars down from 3 to 0. Each time just
		// below a bound keeps the higher count.
		long[] times = { 15999, 16000, 30999, 31000, 45999, 46000 };
		int[] stars = { 3, 2, 2, 1, 1, 0 };
		for (int i = 0; i < times.length; i++)
			assertEquals(stars[i], (int) (Integer) ReflectionHelpers.callInstanceMethod(memory, "checkScroore",
					ReflectionHelpers.ClassParameter.from(long.class, times[i])));
	}
}
