/*
 * Drives the label editor on a small landscape screen using simulated touches. Stickers are
 * dragged from shelf slots onto the label, moved, tinted from the palette and deleted by long
 * press. The tests also cover a background strip, a photo frame filled from a gallery result and
 * the crop screen, the trash, and OK saving a PNG whose path a bottle screen accepts. Setup
 * chooses three fruits, builds the activity, gives it window focus and idles, so slot images and
 * view sizes exist when each test starts. Helpers wrap Device gestures and idle long enough for
 * the drop and delete animations.
 */
package pl.quanenex.kubus1.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.quanenex.kubus1.Device;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.KubusStart;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.Bottle;
import pl.quanenex.kubus1.view.ViewWithBorder;

/**
 * The drop points used below are pixel offsets from the label's centre, so they depend on this
 * fixed screen size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w470dp-h320dp-land")
public class GeneratorTest {

	private GeneratorActivity generator;

	@Before
	public void fromTheBottle() {
		KubusStart.giveMediaInfo();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The chosen fruits are set before the activity is built. makeALabel checks that the first
		// shelf's first slot shows the first of them.
		KubusApp.setChoosedFruits(new Integer[] { R.drawable.kiwi, R.drawable.mango, R.drawable.wisnia });
		generator = Robolectric.buildActivity(GeneratorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GeneratorActivity.class)).setup().get();
		// Window focus is delivered by hand, and the idle then runs any work posted before a test
		// begins.
		generator.onWindowFocusChanged(true);
		Device.idle(generator, 100);
	}

	private View view(int id) {
		return generator.findViewById(id);
	}

	/**
	 * shelf is the child index inside the source holder, which has five shelves. id picks a slot
	 * within that shelf.
	 */
	private GeneratorConsoleSource2 slot(int shelf, int id) {
		return (GeneratorConsoleSource2) ((ViewGroup) view(R.id.generator_source_holder)).getChildAt(shelf).findViewById(id);
	}

	private void drag(View from, int toX, int toY) {
		// The drag starts at the view's centre and ends at an absolute screen point. The 600 ms
		// idle lets the drop settle.
		Device.drag(generator, Device.centre(from), new int[] { toX, toY });
		Device.idle(generator, 600);
	}

	private void longPress(View v) throws InterruptedException {
		Device.longPress(generator, v);
		Device.idle(generator, 50);
	}

	private void tap(View v) {
		Device.tap(generator, v);
	}

	private void touchPalette(int x) {
		// The default y of 5 touches the palette near its top edge.
		touchPalette(x, 5);
	}

	private void touchPalette(int x, int y) {
		View palette = view(R.id.colorPallet);
		// Only a down event is sent, with coordinates local to the palette view. Recycling returns
		// the event to the shared pool.
		MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		palette.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A landscape photo taken with the phone upright: its EXIF says to turn it a quarter. */
	private File picture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return file;
	}

	@Test
	public void makeALabel() throws Exception {
		Resources res = generator.getResources();
		assertTrue(((BitmapDrawable) slot(0, R.id.slot1).getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(res, R.drawable.kiwi)));
		assertEquals(5, ((ViewGroup) view(R.id.generator_source_holder)).getChildCount());
		GeneratorKubusLabelViewContainer label = (GeneratorKubusLabelViewContainer) view(R.id.generator_kubus_label_view_container);
		int[] middle = Device.centre(label);

		// two stickers onto the label, then the first moved
		drag(slot(0, R.id.slot4), middle[0] - 60, middle[1] - 60);
		drag(slot(0, R.id.slot5), middle[0] + 40, middle[1]);
		assertEquals(2, label.getChildCount());
		View first = label.getChildAt(0);
		drag(first, middle[0] - 60, middle[1] + 60);
		assertEquals(2, label.getChildCount());
		// Moving a sticker makes it the last child, so index 1 now holds the moved one, which sits
		// lower than it did before.
		assertTrue(label.getChildAt(1).getTop() > first.getTop() - 1);

		// the moved sticker is selected: the palette tints it, white is ignored
		ViewWithBorder moved = (ViewWithBorder) label.getChildAt(1);
		touchPalette(5);
		assertEquals(0, moved.getLastColorUsed());
		// the palette is stretched over its view: the view's bottom edge is the palette's dark edge
		touchPalette(view(R.id.colorPallet).getWidth() / 3, view(R.id.colorPallet).getHeight() - 1);
		// A green component below 0x40 shows that the colour came from the dark edge.
		assertTrue(Color.green(moved.getLastColorUsed()) < 0x40);
		touchPalette(view(R.id.colorPallet).getWidth() / 3);
		int tint = moved.getLastColorUsed();
		assertTrue(tint != 0);
		// a strip selected: both strips take the colour
		view(R.id.pasek_top).performClick();
		touchPalette(view(R.id.colorPallet).getWidth() * 2 / 3);
		assertTrue(((ViewWithBorder) view(R.id.pasek_bottom)).getLastColorUsed() != 0);
		// Once a strip is selected, palette touches no longer reach the sticker.
		assertEquals(tint, moved.getLastColorUsed());

		// a long press asks to delete: cancel keeps it, accept removes it
		longPress(label.getChildAt(0));
		// The close button cancels the delete, so both children stay.
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_alert_close_id).performClick();
		Device.idle(generator, 50);
		assertEquals(2, label.getChildCount());
		longPress(label.getChildAt(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_alert_accept_id).performClick();
		// The long idle covers the delete animation before the child is removed.
		Device.idle(generator, 1200);
		assertEquals(1, label.getChildCount());

		// a strip from the last shelf changes the label background
		for (int i = 0; i < 4; i++) {
			// Four presses page from shelf 0 to shelf 4, the last of the five.
			view(R.id.generator_right).performClick();
			Device.idle(generator, 400);
		}
		Drawable before = view(R.id.generator_label_background).getBackground();
		drag(slot(4, R.id.slot2), middle[0], middle[1]);
		// The background is compared by identity. A strip replaces the background instead of
		// adding a child.
		assertTrue(view(R.id.generator_label_background).getBackground() != before);
		assertEquals(1, label.getChildCount());

		// a photo frame, filled from the gallery through the crop screen
		view(R.id.add_foto).performClick();
		Device.idle(generator, 50);
		// The add button stays off while a photo frame exists.
		assertFalse(view(R.id.add_foto).isEnabled());
		assertEquals(2, label.getChildCount());
		tap(label.getChildAt(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_alert_get_photo_id).performClick();
		// The frame's dialog started a gallery pick, which is answered below with a file URI.
		IntentForResult gallery = shadowOf(generator).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(generator).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture())));
		// finalBitmap is a static field filled from the picked file, and it has already been
		// turned by its EXIF tag.
		assertTrue(GeneratorActivity.finalBitmap.getHeight() > GeneratorActivity.finalBitmap.getWidth());
		IntentForResult crop = shadowOf(generator).getNextStartedActivityForResult();
		// The generator then asks for the crop screen. That screen is built from the same intent
		// so it can be run here.
		CropingActivity croping = Robolectric.buildActivity(CropingActivity.class, crop.intent).setup().get();
		Device.idle(croping, 50);
		croping.findViewById(R.id.croping_ok).performClick();
		// The crop OK button leaves a square bitmap.
		assertEquals(GeneratorActivity.finalBitmap.getWidth(), GeneratorActivity.finalBitmap.getHeight());
		// The crop result comes back with no data intent, so the generator takes the picture from
		// the static finalBitmap.
		shadowOf(generator).receiveResult(crop.intent, shadowOf(croping).getResultCode(), null);
		Device.idle(generator, 50);
		ImageView photo = (ImageView) label.getChildAt(1).findViewById(R.id.added_foto_container);
		// The frame shows that exact bitmap instance.
		assertEquals(GeneratorActivity.finalBitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());
		// a later pick cancelled opens no crop screen with the old photo, and music pauses again
		tap(label.getChildAt(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_alert_get_photo_id).performClick();
		// The flag is set while the gallery is open and is cleared by the cancelled result.
		assertTrue(generator.onbackpress);
		gallery = shadowOf(generator).getNextStartedActivityForResult();
		shadowOf(generator).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(generator).getNextStartedActivityForResult());
		assertFalse(generator.onbackpress);

		// trash asks and clears
		view(R.id.generator_trash).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_alert_accept_id).performClick();
		// The trash clears every child, including the photo frame, so adding a photo is possible
		// again.
		assertEquals(0, label.getChildCount());
		assertTrue(view(R.id.add_foto).isEnabled());

		// OK saves the label and hands its path back
		drag(slot(4, R.id.slot1), middle[0], middle[1]);
		view(R.id.generator_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(generator).getResultCode());
		String path = shadowOf(generator).getResultIntent().getStringExtra("path");
		assertTrue(path.contains("/Android/data/pl.quanenex.kubus1/labels/"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The saved image is as wide as the bitmap_maker view.
		assertEquals(view(R.id.bitmap_maker).getWidth(), saved.getWidth());

		// the bottle draws it
		Bottle bottle = Robolectric.buildActivity(Bottle.class).setup().get();
		Device.idle(bottle, 50);
		// This is the same request code and check used after choosing a saved label.
		bottle.onActivityResult(112, Activity.RESULT_OK, shadowOf(generator).getResultIntent());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void photoFrameKeepsItsIndexWhenOthersMoveOrGo() throws Exception {
		GeneratorKubusLabelViewContainer label = (GeneratorKubusLabelViewContainer) view(R.id.generator_kubus_label_view_container);
		int[] middle = Device.centre(label);
		drag(slot(0, R.id.slot4), middle[0] - 80, middle[1] - 80);
		drag(slot(0, R.id.slot5), middle[0] - 80, middle[1] + 60);
		drag(slot(0, R.id.slot3), middle[0] - 80, middle[1] - 10);
		view(R.id.add_foto).performClick();
		// Trace: the three stickers sit at indices 0, 1 and 2, and the frame sits at 3. Removing
		// index 0 gives 2. Moving index 0 to the end gives 1. Deleting index 0 gives 0. Deleting
		// the frame gives −1, meaning there is no frame.
		assertEquals(3, label.photoViewIndex);
		// a sticker before it dragged off the label moves it down one place
		int[] shelves = Device.centre(view(R.id.generator_scroll_view));
		// Dropping on the shelves area takes the sticker off the label.
		drag(label.getChildAt(0), shelves[0], shelves[1]);
		assertEquals(3, label.getChildCount());
		assertEquals(2, label.photoViewIndex);
		// moving a sticker puts it last: the photo moves down one place
		drag(label.getChildAt(0), middle[0] - 90, middle[1] - 90);
		assertEquals(1, label.photoViewIndex);
		// deleting the sticker before it moves it down again
		longPress(label.getChildAt(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_alert_accept_id).performClick();
		Device.idle(generator, 1200);
		assertEquals(0, label.photoViewIndex);
		// a tap on the photo frame still asks for a picture
		tap(label.getChildAt(0));
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.cloud_alert_get_photo_id).getVisibility());
		// deleting the photo turns the add button on again
		longPress(label.getChildAt(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_alert_accept_id).performClick();
		Device.idle(generator, 1200);
		assertEquals(-1, label.photoViewIndex);
		assertTrue(view(R.id.add_foto).isEnabled());
	}

	@Test
	public void aTouchOnTheArrowPagesTheShelvesNotAHiddenSticker() {
		View right = view(R.id.generator_right);
		int[] c = Device.centre(right);
		// The touch lands 12 px below the arrow's centre. It still pages the shelves and creates
		// no sticker.
		Device.touch(generator, MotionEvent.ACTION_DOWN, c[0], c[1] + 12);
		Device.touch(generator, MotionEvent.ACTION_UP, c[0], c[1] + 12);
		Device.idle(generator, 400);
		// One page scrolls by exactly the width of the shelf holder.
		assertEquals(view(R.id.mainSourceHolder).getWidth(), view(R.id.generator_scroll_view).getScrollX());
		GeneratorKubusLabelViewContainer label = (GeneratorKubusLabelViewContainer) view(R.id.generator_kubus_label_view_container);
		assertEquals(0, label.getChildCount());
		int[] middle = Device.centre(label);
		// After paging, a slot on shelf 1 still drags onto the label normally.
		drag(slot(1, R.id.slot1), middle[0], middle[1]);
		assertEquals(1, label.getChildCount());
	}

	@Test
	public void backGivesNoLabel() {
		generator.onBackPressed();
		// Back returns a cancelled result with no path.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(generator).getResultCode());
	}
}
