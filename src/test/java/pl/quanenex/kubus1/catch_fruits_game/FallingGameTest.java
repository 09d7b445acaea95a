/*
 * Plays level 1 of the catch-fruits game under Robolectric with GL ES 2.0 reported, reaching the
 * level chooser through Home's second game button as a user would. The play helper reaches the
 * running game through its input processor and reads the basket, falling bodies and screen size by
 * reflection. It then drags the basket toward or away from the lowest fruit still in the air until
 * an end dialog shows. The tests check the score, the stars, the saved level1 preference, texture
 * release on destroy and the lock on level 2.
 */
package pl.quanenex.kubus1.catch_fruits_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import pl.quanenex.kubus1.Device;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.KubusStart;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.Home;

@RunWith(RobolectricTestRunner.class)
public class FallingGameTest {

	/**
	 * Kept so tests can pause and resume the chooser to make it show saved progress.
	 */
	private ActivityController<FallingGameChooseLevel> chooser;
	/**
	 * Kept so the game can be destroyed and its texture release checked.
	 */
	private ActivityController<FallingGame> fallingController;
	private FallingGame falling;

	@Before
	public void fromHome() {
		KubusStart.giveMediaInfo();
		ConfigurationInfo gl = new ConfigurationInfo();
		// The second game requires GL ES 2.0, so this must be reported before the click.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(gl);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.game2).performClick();
		chooser = Robolectric.buildActivity(FallingGameChooseLevel.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	private View level(int n, int id) {
		// Finds a level block by the id name falling_game_rl plus n, e.g. falling_game_rl2;
		// getIdentifier gives 0 for a name that does not exist.
		int block = chooser.get().getResources().getIdentifier("falling_game_rl" + n, "id", "pl.quanenex.kubus1");
		return chooser.get().findViewById(block).findViewById(id);
	}

	/**
	 * Reads only fields declared on the owner's own class, not inherited ones; any reflection
	 * failure becomes an AssertionError so the test fails.
	 */
	private static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void touch(View game, int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		game.dispatchTouchEvent(ev);
		// Returns the event to the pool once it has been dispatched.
		ev.recycle();
	}

	/**
	 * Plays level 1 as a player watching the screen: the basket is dragged under each falling
	 * fruit, or away from it. Returns the end dialog.
	 */
	@SuppressWarnings("unchecked")
	private Dialog play(boolean catchThem) throws Exception {
		// Gdx.input is static, so its old value tells when the new game has replaced it.
		Object before = Gdx.input;
		fallingController = Robolectric.buildActivity(FallingGame.class, shadowOf(chooser.get()).getNextStartedActivity()).setup();
		falling = fallingController.get();
		View gameView = ((ViewGroup) ((ViewGroup) falling.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		Device.waitFor(falling, 5000, () -> Gdx.input != before && Gdx.input.getInputProcessor() != null);
		// this$0 is the field an inner class holds to its enclosing instance, so this reaches the
		// game object from its input processor.
		Object game = field(Gdx.input.getInputProcessor(), "this$0");
		Device.waitFor(falling, 5000, () -> field(game, "fruit_2d") != null && ((Array<?>) field(game, "fruit_2d")).size > 0);
		Rectangle basket = (Rectangle) field(game, "basket");
		Array<Body> fruits = (Array<Body>) field(game, "fruit_2d");
		Array<Body> landed = (Array<Body>) field(game, "fruits_on_ground");
		int height = (Integer) field(game, "heightOfScreen");
		int width = (Integer) field(game, "widthOfApplication");
		// Play is capped at 40 s of wall time, and also ends as soon as the latest dialog is
		// showing.
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())) {
			Body next = null;
			// Picks the fruit with the lowest y among those not on the ground; toArray copies, so
			// changes the game makes to the list do not disturb the loop.
			for (Body fruit : fruits.toArray(Body.class))
				if (!landed.contains(fruit, true) && (next == null || fruit.getPosition().y < next.getPosition().y))
					next = fruit;
			if (next != null) {
				// Positions are scaled by 5 into screen pixels, e.g. a world x of 40 is pixel 200.
				float fruitX = (next.getWorldCenter().x) * 5;
				// When avoiding, the basket goes 20 px from the edge opposite the fruit, e.g. a
				// fruit at 100 on a 480 px wide screen sends it to 460.
				float targetX = catchThem ? fruitX : (fruitX < width / 2 ? width - 20 : 20);
				float basketX = (basket.x + basket.width / 2) * 5;
				// Flips to screen y, which grows downward, 10 px above the basket's lower edge,
				// e.g. height 800 and basket.y 20 give 690.
				float y = height - basket.y * 5 - 10;
				// Drags only when more than 5 px off target, so the basket is not moved on every
				// pass.
				if (Math.abs(basketX - targetX) > 5) {
					touch(gameView, MotionEvent.ACTION_DOWN, basketX, y);
					touch(gameView, MotionEvent.ACTION_MOVE, targetX, y);
					touch(gameView, MotionEvent.ACTION_UP, targetX, y);
				}
			}
			// Real time passes between steps, then 16 ms of looper time for the activity.
			Thread.sleep(40);
			Device.idle(falling, 16);
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void catchFruitsToOpenTheNextLevel() throws Exception {
		assertEquals(View.VISIBLE, level(1, R.id.home_fruit).getVisibility());
		assertEquals(View.INVISIBLE, level(1, R.id.home_fruit_lock).getVisibility());
		for (int n = 2; n <= 6; n++)
			assertEquals(View.VISIBLE, level(n, R.id.home_fruit_lock).getVisibility());

		((View) level(1, R.id.home_fruit).getParent()).performClick();
		Dialog end = play(true);
		String score = ((TextView) end.findViewById(R.id.falling_game_score)).getText().toString();
		// The score reads caught/total, e.g. 7/9 gives 7.
		int caught = Integer.parseInt(score.substring(0, score.indexOf('/')));
		assertTrue(score, caught > 3);
		assertEquals("/9", score.substring(score.indexOf('/')));
		assertEquals(score, ((TextView) falling.findViewById(R.id.topFruitCount)).getText().toString());
		assertTrue(falling.findViewById(R.id.top_star1).isEnabled());
		assertEquals(chooser.get().getString(R.string.level1_fruit_name),
				((TextView) end.findViewById(R.id.dialog_text_1)).getText().toString());
		LinearLayout stars = (LinearLayout) end.findViewById(R.id.falling_game_dialog_stars);
		// The second star is lit exactly when at least 6 were caught.
		assertEquals(caught >= 6, stars.getChildAt(1).isEnabled());
		end.findViewById(R.id.dialog_ok_button).performClick();
		// leaving the game frees every picture it loaded
		assertTrue(Texture.getNumManagedTextures() > 0);
		fallingController.destroy();
		// Textures may be freed some time after destroy, so their count is waited on.
		Device.waitFor(chooser.get(), 5000, () -> Texture.getNumManagedTextures() == 0);
		assertEquals(0, Texture.getNumManagedTextures());

		// The caught count is saved under level1.
		assertEquals(caught, KubusApp.mPrefs.getInt("level1", -1));
		// Pause and resume make the chooser show the new lock state.
		chooser.pause().resume();
		assertEquals(View.INVISIBLE, level(2, R.id.home_fruit_lock).getVisibility());
		assertEquals(View.VISIBLE, level(3, R.id.home_fruit_lock).getVisibility());
	}

	@Test
	public void nothingCaughtOpensNothing() throws Exception {
		((View) level(1, R.id.home_fruit).getParent()).performClick();
		Dialog end = play(false);
		assertEquals("0/9", ((TextView) end.findViewById(R.id.falling_game_score)).getText().toString());
		assertFalse(((LinearLayout) end.findViewById(R.id.falling_game_dialog_stars)).getChildAt(0).isEnabled());
		end.findViewById(R.id.dialog_ok_button).performClick();
		chooser.pause().resume();
		// Catching nothing keeps level 2 locked and saves 0.
		assertEquals(View.VISIBLE, level(2, R.id.home_fruit_lock).getVisibility());
		assertEquals(0, KubusApp.mPrefs.getInt("level1", -1));
	}
}
