/*
 * Tests rules of the ads library that need no network. These cover AdsServerData reading banner
 * JSON and deciding whether anything changed, AdsMain's colour conversion and layout helpers,
 * ImageManager's file type, and how MediaMenager handles its players when a source fails.
 */
package pl.tallatix.ads_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import pl.quanenex.kubus1.KubusStart;

@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

	/**
	 * The fields mix value forms: a numeric string, "12px", the string "null", a bare 0 and time
	 * given as "5".
	 */
	private static final String BANNER = "{\"status\":\"ok\",\"modified\":\"m1\",\"image\":\"i\",\"video\":\"\","
			+ "\"manual_close\":false,\"background\":\"#11223344\",\"link\":\"l\",\"image_width\":\"640\","
			+ "\"image_height\":\"12px\",\"video_width\":\"null\",\"video_height\":0,\"image_size\":1,\"time\":\"5\","
			+ "\"type\":\"image\",\"position\":\"bottom\",\"video_image\":\"\"}";

	@Test
	public void serverDataReadsABannerOnceAndRefusesOtherStatuses() throws Exception {
		AdsServerData data = new AdsServerData();
		data.getDataFromJSONObject(new JSONObject(BANNER));
		// "640" is read as 640, "12px" gives 0 and "5" gives 5.
		assertEquals(640, data.image_width);
		assertEquals(0, data.image_height);
		assertEquals(5, data.time);
		assertFalse(data.manual_close);
		assertEquals(AdsServerData.BannerType.BannerTypeImage, data.bannerType);
		assertEquals(AdsServerData.BannerPosition.BannerPositionBottom, data.bannerPosition);
		// The same modified value with a different position reports no change and keeps the old
		// bottom position.
		data.getDataFromJSONObject(new JSONObject(BANNER.replace("\"bottom\"", "\"left\"")));
		assertFalse(data.hasChanged);
		assertEquals(AdsServerData.BannerPosition.BannerPositionBottom, data.bannerPosition);
		// A new modified value is taken in full: hasChanged turns true and the position becomes
		// top.
		data.getDataFromJSONObject(new JSONObject(BANNER.replace("m1", "m2").replace("\"bottom\"", "\"top\"")));
		assertTrue(data.hasChanged);
		assertEquals(AdsServerData.BannerPosition.BannerPositionTop, data.bannerPosition);
		data = new AdsServerData();
		// The type "gif" is read as BannerTypeUndefined.
		data.getDataFromJSONObject(new JSONObject(BANNER.replace("\"image\",\"position", "\"gif\",\"position")));
		assertEquals(AdsServerData.BannerType.BannerTypeUndefined, data.bannerType);
		// Reading the empty status may throw, which is ignored. serviceStatus must be EMPTY either
		// way.
		try {
			data.getDataFromJSONObject(new JSONObject("{\"status\":\"empty\"}"));
		} catch (Exception expected) {
		}
		assertEquals(AdsServerData.ServiceStatus.ServiceStatus_EMPTY, data.serviceStatus);
	}

	@Test
	public void bannerLayoutRules() {
		AdsMain ads = new AdsMain(RuntimeEnvironment.getApplication(), "page", true);
		// The last two hex digits move to the front: #11223344 becomes #44112233. A six-digit
		// colour stays unchanged.
		assertEquals("#44112233", ads.changeRGBAToARBG("#11223344"));
		assertEquals("#112233", ads.changeRGBAToARBG("#112233"));
		// An address with no extension is given the type jpg.
		assertEquals("jpg", ImageManager.getFileType("http://ads.example/files/banner"));
		// getRules is indexed by rule; in these asserts 1 marks a set rule and 0 an unset one.
		int[] top = ads.calculateParamsForAds(320, 50, AdsServerData.BannerPosition.BannerPositionTop).getRules();
		assertEquals(1, top[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(0, top[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		int[] bottom = ads.calculateParamsForAds(320, 50, AdsServerData.BannerPosition.BannerPositionBottom).getRules();
		assertEquals(1, bottom[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		// A splash banner fills the parent's width and is centred in the parent.
		RelativeLayout.LayoutParams splash = ads.calculateParamsForAds(320, 480, AdsServerData.BannerPosition.BannerPositionSplash);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.width);
		assertEquals(1, splash.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		// A zero first argument leaves the scale at 1.
		assertEquals(1f, ads.calculateViewScale(0, 100), 0f);
	}

	@Test
	public void mediaMenagerKeepsOnePlayerAndStartsOnlyAPreparedOne() throws Exception {
		KubusStart.giveMediaInfo();
		// Makes any call in a wrong player state fail the test rather than pass silently.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		MediaMenager media = new MediaMenager();
		media.playSound("/sdcard/a.mp3");
		MediaPlayer first = ReflectionHelpers.getField(media, "mediaPlayer");
		assertTrue(first.isPlaying());
		// Setting this path as the data source throws IOException. Trying to play it must still
		// end the first player.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/bad.mp3"), new IOException("unreadable"));
		media.playSound("/sdcard/bad.mp3");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		media.playVideo("/sdcard/v.mp4", new SurfaceVideoInterface() {
			public void changeSurfaceViewToVideoScale(int width, int height) {
			}
			public void completedPlaying() {
			}
			public SurfaceHolder getHolder() {
				return null;
			}
		});
		// A second video with a null interface must still leave videoPrepared true once the main
		// looper is idle.
		media.playVideo("/sdcard/w.mp4", null);
		ShadowLooper.idleMainLooper();
		assertTrue(ReflectionHelpers.<Boolean>getField(media, "videoPrepared"));
	}
}
