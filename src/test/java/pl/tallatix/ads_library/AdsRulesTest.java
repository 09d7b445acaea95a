package pl.tallatix.ads_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

	private static final String BANNER = "{\"status\":\"ok\",\"modified\":\"m1\",\"image\":\"i\",\"video\":\"\","
			+ "\"manual_close\":false,\"background\":\"#11223344\",\"link\":\"l\",\"image_width\":\"640\","
			+ "\"image_height\":\"12px\",\"video_width\":\"null\",\"video_height\":0,\"image_size\":1,\"time\":\"5\","
			+ "\"type\":\"image\",\"position\":\"bottom\",\"video_image\":\"\"}";

	@Test
	public void serverDataReadsABannerOnceAndRefusesOtherStatuses() throws Exception {
		AdsServerData data = new AdsServerData();
		data.getDataFromJSONObject(new JSONObject(BANNER));
		assertEquals(640, data.image_width);
		assertEquals(0, data.image_height);
		assertEquals(5, data.time);
		assertFalse(data.manual_close);
		assertEquals(AdsServerData.BannerType.BannerTypeImage, data.bannerType);
		assertEquals(AdsServerData.BannerPosition.BannerPositionBottom, data.bannerPosition);
		data.getDataFromJSONObject(new JSONObject(BANNER.replace("\"bottom\"", "\"left\"")));
		assertFalse(data.hasChanged);
		assertEquals(AdsServerData.BannerPosition.BannerPositionBottom, data.bannerPosition);
		data = new AdsServerData();
		data.getDataFromJSONObject(new JSONObject(BANNER.replace("\"image\",\"position", "\"gif\",\"position")));
		assertEquals(AdsServerData.BannerType.BannerTypeUndefined, data.bannerType);
		try {
			data.getDataFromJSONObject(new JSONObject("{\"status\":\"empty\"}"));
		} catch (Exception expected) {
		}
		assertEquals(AdsServerData.ServiceStatus.ServiceStatus_EMPTY, data.serviceStatus);
	}

	@Test
	public void bannerLayoutRules() {
		AdsMain ads = new AdsMain(RuntimeEnvironment.getApplication(), "page", true);
		assertEquals("#44112233", ads.changeRGBAToARBG("#11223344"));
		assertNull(ads.changeRGBAToARBG("#112233"));
		int[] top = ads.calculateParamsForAds(320, 50, AdsServerData.BannerPosition.BannerPositionTop).getRules();
		assertEquals(1, top[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(0, top[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		int[] bottom = ads.calculateParamsForAds(320, 50, AdsServerData.BannerPosition.BannerPositionBottom).getRules();
		assertEquals(1, bottom[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		RelativeLayout.LayoutParams splash = ads.calculateParamsForAds(320, 480, AdsServerData.BannerPosition.BannerPositionSplash);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.width);
		assertEquals(1, splash.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		assertEquals(1f, ads.calculateViewScale(0, 100), 0f);
	}
}
