/*
 * Tests the label-picking screen against PNG files written into the app's external labels folder.
 * The pager shows the files page by page. Choosing one enables the use button, delete removes the
 * chosen file along with its page when the page empties, and use returns the chosen path as a
 * result. A bottle screen then accepts that path without showing a toast. The second test covers
 * an empty folder, where nothing can be used and back cancels.
 */
package pl.quanenex.kubus1.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pl.quanenex.kubus1.Device;
import pl.quanenex.kubus1.KubusStart;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.Bottle;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseLabelTest {

	/**
	 * The assertions build expected paths from this folder, so it must be the folder the activity
	 * lists.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/pl.quanenex.kubus1/labels/");

	@Before
	public void host() {
		KubusStart.giveMediaInfo();
	}

	/**
	 * Writes count blank 40 × 20 PNGs named label0.png to label(count−1).png, creating the folder
	 * first.
	 */
	private void saveLabels(int count) throws Exception {
		folder.mkdirs();
		for (int i = 0; i < count; i++) {
			Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
			try (FileOutputStream out = new FileOutputStream(new File(folder, "label" + i + ".png"))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void chooseALabelOnTheSecondPageOrDeleteOne() throws Exception {
		saveLabels(5);
		ChooseLabelActivity list = Robolectric.buildActivity(ChooseLabelActivity.class).setup().get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.label_pager);
		// Five files at four to a page make two pages. The second page holds a single label.
		assertEquals(2, pager.getAdapter().getCount());
		assertFalse(list.findViewById(R.id.label_use).isEnabled());
		pager.setCurrentItem(1, false);
		Device.idle(list, 50);
		// After the switch, the second page's view is taken to be the pager's last child.
		View page = pager.getChildAt(pager.getChildCount() - 1);
		// The one label on page two is the fifth file, which is label4.png, as the delete below
		// confirms.
		page.findViewById(R.id.view_pager_element_1).performClick();
		assertTrue(list.findViewById(R.id.label_use).isEnabled());

		list.findViewById(R.id.label_delete).performClick();
		assertEquals(4, folder.list().length);
		assertFalse(new File(folder, "label4.png").exists());
		// Four files left fit on one page, and deleting the chosen file also clears the selection.
		assertEquals(1, pager.getAdapter().getCount());
		assertFalse(list.findViewById(R.id.label_use).isEnabled());

		pager.setCurrentItem(0, false);
		Device.idle(list, 50);
		// Element 2 on the first page is label1.png, so the elements count from 1.
		pager.getChildAt(0).findViewById(R.id.view_pager_element_2).performClick();
		list.findViewById(R.id.label_use).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		String path = shadowOf(list).getResultIntent().getStringExtra("path");
		assertEquals(new File(folder, "label1.png").getPath(), path);

		Bottle bottle = Robolectric.buildActivity(Bottle.class).setup().get();
		Device.idle(bottle, 50);
		// The returned intent goes straight to the bottle. A toast count of zero shows that it
		// took the path.
		bottle.onActivityResult(112, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void noLabelsNoUse() {
		// No files are saved here, so the pager has zero pages.
		ChooseLabelActivity list = Robolectric.buildActivity(ChooseLabelActivity.class).setup().get();
		assertEquals(0, ((ViewPager) list.findViewById(R.id.label_pager)).getAdapter().getCount());
		assertFalse(list.findViewById(R.id.label_use).isEnabled());
		list.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}
}
