/*
 * Checks the Home menu under Robolectric. Each test clears KubusApp.backgroundPlayer, starts Home
 * from the package's launcher intent, and marks the new music player prepared. The tests cover
 * which activity each game button starts and that starting one drops the player, the GL ES check
 * on the second game, and music pausing and resuming with the screen. They also cover the rating
 * dialog driven by the enter_count preference and the banner built under a Polish locale.
 */
package pl.quanenex.kubus1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.quanenex.kubus1.Device;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.KubusStart;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.catch_fruits_game.FallingGameChooseLevel;
import pl.quanenex.kubus1.memory_game.MemoryGameChooseLevel;
import standins.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void host() {
		KubusStart.giveMediaInfo();
		// Reset so no player from an earlier test carries over; startHome expects setup to create
		// a new one.
		KubusApp.backgroundPlayer = null;
	}

	private ActivityController<Home> startHome() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<Home> home = Robolectric.buildActivity(Home.class, launcher).setup();
		// a device tells the player it is prepared once the looper runs
		shadowOf(KubusApp.backgroundPlayer).invokePreparedListener();
		return home;
	}

	/**
	 * reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low, so
	 * 0x20000 is 2.0 and 0x10000 is 1.0.
	 */
	private void reportGlEs(int version) {
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = version;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
	}

	@Test
	public void menuLeadsToTheThreeGamesAndStopsTheMusic() {
		reportGlEs(0x20000);
		Class<?>[] games = { Blender.class, FallingGameChooseLevel.class, MemoryGameChooseLevel.class };
		int[] buttons = { R.id.game1, R.id.game2, R.id.game3 };
		// A new Home is started for each button, because a click leaves the player null.
		for (int i = 0; i < 3; i++) {
			Home home = startHome().get();
			assertTrue(KubusApp.backgroundPlayer.isPlaying());
			home.findViewById(buttons[i]).performClick();
			assertEquals(games[i].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertNull(KubusApp.backgroundPlayer);
		}
		// the app's own way to the mixer starts it from the calling screen
		Home home = startHome().get();
		((KubusApp) home.getApplication()).launchBlender(home);
		assertEquals(Blender.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void catchFruitsNeedsGlEs2() {
		// With only GL ES 1.0 reported, the second game starts nothing and a toast mentioning
		// OpenGL is shown.
		reportGlEs(0x10000);
		Home home = startHome().get();
		home.findViewById(R.id.game2).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("OpenGL"));
	}

	@Test
	public void leavingPausesTheMusicAndComingBackResumesIt() {
		ActivityController<Home> home = startHome();
		home.pause();
		assertFalse(KubusApp.backgroundPlayer.isPlaying());
		home.resume();
		assertTrue(KubusApp.backgroundPlayer.isPlaying());
	}

	@Test
	public void fifthStartAsksForARating() {
		int[] buttons = { R.id.rating_dialog_bt_1, R.id.rating_dialog_bt_2, R.id.rating_dialog_bt_3 };
		// Expected enter_count after each button: -1 for the first and third, 0 for the second.
		int[] kept = { -1, 0, -1 };
		for (int i = 0; i < 3; i++) {
			// With the count reset to 3 each round, the first start must show no rating dialog and
			// the second must show it.
			KubusApp.mPrefs.edit().putInt("enter_count", 3).commit();
			startHome();
			Dialog before = ShadowDialog.getLatestDialog();
			assertTrue(before == null || !before.isShowing());
			startHome();
			Dialog rating = ShadowDialog.getLatestDialog();
			assertTrue(rating.isShowing());
			rating.findViewById(buttons[i]).performClick();
			// The default of 99 makes a missing key fail against every expected value.
			assertEquals(kept[i], KubusApp.mPrefs.getInt("enter_count", 99));
			assertFalse(rating.isShowing());
		}
	}

	@Test
	public void polishDevicesGetTheHomeBanner() throws Exception {
		// Under the default locale ads stays null; the proxy is started only after this check.
		assertNull(startHome().get().ads);
		StandInServer server = StandInServer.startAsProxy();
		Locale device = Locale.getDefault();
		Locale.setDefault(new Locale("pl"));
		Home home = startHome().get();
		Locale.setDefault(device);
		// The banner is ready once it holds more than one child.
		Device.waitFor(home, 5000, () -> home.ads.getChildCount() > 1);
		Device.idle(home, 600);
		server.stop();
		// The banner must span the full window width and have some height.
		assertEquals(home.getWindow().getDecorView().getWidth(), home.ads.getWidth());
		assertTrue(home.ads.getHeight() > 0);
	}
}
