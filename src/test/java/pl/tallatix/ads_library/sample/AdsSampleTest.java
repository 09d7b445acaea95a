/*
 * Drives the ads sample app. The list activity opens AdsLibraryMainActivity2 pages by intent, and
 * each page's AdsMain asks its server through the StandInServer proxy. open clicks a row button in
 * the list, takes the intent it started and passes it to show, which builds the page and waits for
 * the ad request to finish. The tests then check the banner's size, position, colour, link,
 * closing and video behaviour.
 */
package pl.tallatix.ads_library.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import pl.quanenex.kubus1.Device;
import pl.quanenex.kubus1.KubusStart;
import pl.tallatix.ads_library.AdsMain;
import pl.tallatix.ads_library.AdsStatic;
import pl.tallatix.ads_library.SurfaceVideoView;
import standins.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsSampleTest {

	private StandInServer server;
	private AdsLibraryMainActivity list;

	@Before
	public void start() throws Exception {
		KubusStart.giveMediaInfo();
		server = StandInServer.startAsProxy();
		list = Robolectric.buildActivity(AdsLibraryMainActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Set by show. Tests read the activities started from this screen through it.
	 */
	private AdsLibraryMainActivity2 screen;

	/** The ad's request to its server has come back. */
	static boolean answered(AdsMain ads) {
		// adsTask is read by reflection. It is null before the request starts and FINISHED only
		// after its work has completed.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(ads, "adsTask");
		return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
	}

	private AdsMain show(Intent page) throws Exception {
		screen = Robolectric.buildActivity(AdsLibraryMainActivity2.class, page).setup().get();
		// Waits up to 5 s for the answer, then idles 600 ms for what follows it.
		Device.waitFor(screen, 5000, () -> answered(screen.ads));
		Device.idle(screen, 600);
		return screen.ads;
	}

	/** Opens the page of row n with its relative (0) or normal (1) button and waits for its ad. */
	private AdsMain open(int row, int button) throws Exception {
		// The content view's first child holds a container whose children are the rows.
		ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(row)).getChildAt(button).performClick();
		// getNextStartedActivity takes the intent that the click just started.
		return show(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void listsTwelvePagesWithTwoButtonsEach() {
		ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The intent's default for EXTRAS_IS_RELATIVE is true, so the false result must come from
		// the intent.
		assertEquals(12, rows.getChildCount());
		((ViewGroup) rows.getChildAt(11)).getChildAt(1).performClick();
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals("Bx7taSob", page.getStringExtra(AdsLibraryMainActivity2.EXTRAS_PAGE_ID));
		assertEquals(false, page.getBooleanExtra(AdsLibraryMainActivity2.EXTRAS_IS_RELATIVE, true));
	}

	@Test
	public void topImageFitsTheScreenWidthOpensItsLinkAndCloses() throws Exception {
		AdsMain ads = open(0, 0);
		// A 640-wide image shown in a 320 by 50 banner.
		assertEquals(320, ads.getWidth());
		assertEquals(50, ads.getHeight());
		ImageView image = (ImageView) ads.getChildAt(0);
		assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Tapping the image starts an activity whose data is the banner's click address.
		image.performClick();
		assertEquals("http://ads.example/_mobile_apps/banner_server/click/69bCqHMz",
				shadowOf(screen).getNextStartedActivity().getDataString());
		// The last child is the close button. One second after tapping it, the banner's height is
		// 0.
		ads.getChildAt(ads.getChildCount() - 1).performClick();
		Device.idle(screen, 1000);
		assertEquals(0, ads.getLayoutParams().height);
	}

	@Test
	public void timedBannerClosesByItself() throws Exception {
		AdsMain ads = open(3, 0);
		assertEquals(100, ads.getHeight());
		// With no tap, the height must drop to 0 within 7 s.
		Device.waitFor(screen, 7000, () -> ads.getLayoutParams().height == 0);
		assertEquals(0, ads.getLayoutParams().height);
	}

	@Test
	public void middleBannerFillsTheParentWithItsColour() throws Exception {
		AdsMain ads = open(2, 0);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ads.getLayoutParams().height);
		// The banner's background is the opaque colour 0xFF2080C0.
		assertEquals(0xFF2080C0, ((ColorDrawable) ads.getBackground()).getColor());
	}

	/** Poster, play image and close button are image views beside the video. */
	private int images(ViewGroup ads) {
		int images = 0;
		for (int i = 0; i < ads.getChildCount(); i++)
			if (ads.getChildAt(i) instanceof ImageView)
				images++;
		return images;
	}

	/** The banner's video once the device's surface has come up and the player prepared; its poster lies over it. */
	private SurfaceVideoView preparedVideo(AdsMain ads) {
		SurfaceVideoView video = null;
		for (int i = 0; i < ads.getChildCount(); i++)
			if (ads.getChildAt(i) instanceof SurfaceVideoView)
				video = (SurfaceVideoView) ads.getChildAt(i);
		assertNotNull(video);
		// surfaceCreated is called by hand with the shadow's fake holder. Idling 800 ms then lets
		// the player prepare.
		SurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		video.surfaceCreated(holder);
		Device.idle(screen, 800);
		ImageView poster = ReflectionHelpers.getField(video, "video_image");
		assertEquals(video.getTop(), poster.getTop());
		assertEquals(video.getLeft(), poster.getLeft());
		assertEquals(video.getHeight(), poster.getHeight());
		return video;
	}

	@Test
	public void videoAndImageBannerShowsThePosterOverTheVideo() throws Exception {
		AdsMain ads = open(6, 0);
		SurfaceVideoView video = preparedVideo(ads);
		// The video sits at the top and is shorter than the banner.
		assertEquals(0, video.getTop());
		assertTrue(video.getHeight() < ads.getHeight());
	}

	@Test
	public void videoShowsItsPosterAndPlaysOnTap() throws Exception {
		AdsMain ads = open(8, 0);
		SurfaceVideoView video = preparedVideo(ads);
		// Three image views before the tap, one after. The shared MediaMenager's player must then
		// be playing.
		assertEquals(3, images(ads));
		video.performClick();
		assertEquals(1, images(ads));
		MediaPlayer player = ReflectionHelpers.getField(AdsStatic.getMediaMenager(), "mediaPlayer");
		assertTrue(player.isPlaying());
	}

	@Test
	public void anEmptyAnswerLeavesNoBanner() throws Exception {
		// With the page id "nothing", the banner ends with height 0 and one child.
		AdsMain ads = show(new Intent(list, AdsLibraryMainActivity2.class)
				.putExtra(AdsLibraryMainActivity2.EXTRAS_PAGE_ID, "nothing")
				.putExtra(AdsLibraryMainActivity2.EXTRAS_IS_RELATIVE, true));
		assertEquals(0, ads.getLayoutParams().height);
		assertEquals(1, ads.getChildCount());
	}
}
