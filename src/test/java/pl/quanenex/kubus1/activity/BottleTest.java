/*
 * Drives the Bottle activity under Robolectric with native graphics, so drawn views can be read
 * pixel by pixel. Each test builds a fresh Bottle with three fruits chosen and a StandInServer
 * started as proxy, and the server is stopped after the test. The fill helper takes the bottle
 * through pouring and confirming, so any test that needs a filled bottle calls it first. Later
 * steps are checked through the activities Bottle starts for a result, the results fed back to it,
 * toasts, dialogs, and the fields the server received when juice is shared.
 */
package pl.quanenex.kubus1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.facebook.FacebookActivity;

import pl.quanenex.kubus1.Device;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.KubusStart;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.drink.DrinkActivity;
import pl.quanenex.kubus1.generator.ChooseLabelActivity;
import pl.quanenex.kubus1.generator.GeneratorActivity;
import standins.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BottleTest {

	/**
	 * Built anew in each setup, so no test sees another test's activity.
	 */
	private Bottle bottle;
	/**
	 * Started before the activity is built and stopped after each test; the no-server test stops
	 * it early itself.
	 */
	private StandInServer server;

	@Before
	public void afterTheMixer() throws Exception {
		KubusStart.giveMediaInfo();
		server = StandInServer.startAsProxy();
		// Set before building so the Bottle made by setup() already has these three fruits; the
		// share test reads the third back as fruit_3.
		KubusApp.setChoosedFruits(new Integer[] { R.drawable.kiwi, R.drawable.mango, R.drawable.wisnia });
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and can be drawn at once.
		bottle = Robolectric.buildActivity(Bottle.class,
				new Intent(RuntimeEnvironment.getApplication(), Bottle.class)).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The view must already be laid out, because createBitmap rejects a zero width or height.
	 */
	private Bitmap drawn(int id) {
		View view = bottle.findViewById(id);
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/**
	 * Samples every second pixel in both directions, a quarter of all pixels, and returns on the
	 * first exact match including alpha; a one-pixel line on odd rows or columns would be missed.
	 */
	private boolean shows(Bitmap b, int colour) {
		for (int x = 0; x < b.getWidth(); x += 2)
			for (int y = 0; y < b.getHeight(); y += 2)
				if (b.getPixel(x, y) == colour)
					return true;
		return false;
	}

	private void fill() throws Exception {
		TextView prompt = (TextView) bottle.findViewById(R.id.alert_view_bottle);
		// The prompt counts as ready only once it has text and is invisible again, so the wait
		// checks both conditions rather than text alone.
		Device.waitFor(bottle, 6000, () -> prompt.getText().length() > 0 && prompt.getVisibility() == View.INVISIBLE);
		assertEquals(bottle.getString(R.string.pour_juice_into_bottle), prompt.getText().toString());
		Device.idle(bottle, 600);
		View lever = bottle.findViewById(R.id.wajcha);
		int[] c = Device.centre(lever);
		// Only ACTION_DOWN is sent on the lever's centre; the test then expects filling to proceed
		// without a matching UP.
		Device.touch(bottle, MotionEvent.ACTION_DOWN, c[0], c[1]);
		View ok = bottle.findViewById(R.id.ok_button);
		// Filling can take long, so OK being enabled is waited on for up to 15 s, and the next
		// assert fails if it never came.
		Device.waitFor(bottle, 15000, ok::isEnabled);
		assertTrue(ok.isEnabled());
		// The juice drawn in the bottle must use KubusApp.choosenColor exactly.
		assertTrue(shows(drawn(R.id.buttle_animation), KubusApp.choosenColor));
		ok.performClick();
		// The home button becoming visible marks the end of the filling step.
		Device.waitFor(bottle, 3000, () -> bottle.findViewById(R.id.home_button).getVisibility() == View.VISIBLE);
		Device.idle(bottle, 1500);
	}

	private File label(int colour) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "label.png");
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void fillTheBottleThenItsNextSteps() throws Exception {
		fill();
		assertEquals(View.VISIBLE, bottle.findViewById(R.id.share_views).getVisibility());
		assertEquals(View.VISIBLE, bottle.findViewById(R.id.label_list_button).getVisibility());
		assertEquals(bottle.getString(R.string.drink),
				((TextView) bottle.findViewById(R.id.drink_alert_view)).getText().toString());

		bottle.findViewById(R.id.drink_alert_view).performClick();
		// getNextStartedActivityForResult removes the entry it returns, so each click is matched
		// with the activity it started.
		assertEquals(DrinkActivity.class.getName(), shadowOf(bottle).getNextStartedActivityForResult().intent.getComponent().getClassName());
		bottle.findViewById(R.id.generator_alert_view).performClick();
		assertEquals(GeneratorActivity.class.getName(), shadowOf(bottle).getNextStartedActivityForResult().intent.getComponent().getClassName());
		bottle.findViewById(R.id.label_list_button).performClick();
		IntentForResult labels = shadowOf(bottle).getNextStartedActivityForResult();
		assertEquals(ChooseLabelActivity.class.getName(), labels.intent.getComponent().getClassName());

		// A result with no path extra must give the sending_error toast instead of a label.
		shadowOf(bottle).receiveResult(labels.intent, Activity.RESULT_OK, new Intent());
		assertEquals(bottle.getString(R.string.sending_error), ShadowToast.getTextOfLatestToast());
		// label() writes a 40x20 solid blue PNG, and its path is returned as the chosen label.
		shadowOf(bottle).receiveResult(labels.intent, Activity.RESULT_OK,
				new Intent().putExtra("path", label(Color.BLUE).getPath()));
		Device.idle(bottle, 50);
		Bitmap withLabel = drawn(R.id.buttle_animation);
		boolean blue = false;
		// Scans the row at 60% of the bottle's height, e.g. y = 180 for a 300 px tall view, for a
		// pixel that is strongly blue and weakly red, so scaled or blended label pixels still
		// count.
		for (int x = 0; x < withLabel.getWidth(); x++)
			blue |= Color.blue(withLabel.getPixel(x, withLabel.getHeight() * 6 / 10)) > 200
					&& Color.red(withLabel.getPixel(x, withLabel.getHeight() * 6 / 10)) < 120;
		assertTrue(blue);

		bottle.findViewById(R.id.restart_button).performClick();
		// Restart uses a plain startActivity to Blender and finishes the bottle.
		assertEquals(Blender.class.getName(), shadowOf(bottle).getNextStartedActivity().getComponent().getClassName());
		assertTrue(bottle.isFinishing());
	}

	@Test
	public void pourPromptIsSpokenInTheDeviceLanguage() throws Exception {
		List<DataSource> played = new ArrayList<DataSource>();
		// Records every data source a player is given and answers each with 1000 ms duration and
		// no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		Locale device = Locale.getDefault();
		// The locale is switched only while the activity is built and restored at once, so later
		// tests keep the device locale; the prompt is expected to be the _lt raw file.
		Locale.setDefault(new Locale("lt"));
		Bottle lithuanian = Robolectric.buildActivity(Bottle.class).setup().get();
		Locale.setDefault(device);
		// The expected source is the android.resource URI of the raw id, compared with the
		// recorded ones by DataSource equality.
		DataSource prompt = DataSource.toDataSource("android.resource://pl.quanenex.kubus1/" + R.raw.nalej_sok_do_butelki_lt);
		Device.waitFor(lithuanian, 6000, () -> played.contains(prompt));
		assertTrue(played.contains(prompt));
	}

	@Test
	public void homeEndsTheScreen() throws Exception {
		fill();
		// the drink strip lies over no other control
		Device.tap(bottle, bottle.findViewById(R.id.drink_alert_view));
		assertEquals(DrinkActivity.class.getName(), shadowOf(bottle).getNextStartedActivityForResult().intent.getComponent().getClassName());
		Device.tap(bottle, bottle.findViewById(R.id.home_button));
		assertTrue(bottle.isFinishing());
	}

	/**
	 * Returns the share dialog so callers can check whether sending closed it.
	 */
	private Dialog share(String name) {
		bottle.findViewById(R.id.facebook_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText(name);
		dialog.findViewById(R.id.dialog_send).performClick();
		return dialog;
	}

	private String info() {
		// The latest dialog may not have the info text view yet, e.g. while the share dialog is
		// still the latest, so null reads as empty and the wait goes on.
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_informations);
		return text == null ? "" : text.getText().toString();
	}

	/** Waits for the share's answer dialog and returns its message. */
	private String informed() throws Exception {
		String success = bottle.getString(R.string.sending_success);
		String error = bottle.getString(R.string.sending_error);
		// Stops waiting on either answer, so the caller's assert tells success from error.
		Device.waitFor(bottle, 5000, () -> info().equals(success) || info().equals(error));
		return info();
	}

	/** The sign-in stand-in runs and its answer comes back to the bottle. */
	private void signIn() {
		// Takes the login request Bottle started, builds FacebookActivity from that intent, and
		// returns its result code and data to Bottle for that same request.
		IntentForResult login = shadowOf(bottle).getNextStartedActivityForResult();
		Activity signIn = Robolectric.buildActivity(FacebookActivity.class, login.intent).setup().get();
		shadowOf(bottle).receiveResult(login.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
	}

	@Test
	public void shareSendsTheJuiceToTheGameServer() throws Exception {
		fill();
		// An empty name leaves the dialog open; once a name is typed, send closes it.
		Dialog dialog = share("");
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText("Żółty sok & 100%");
		dialog.findViewById(R.id.dialog_send).performClick();
		assertFalse(dialog.isShowing());
		// A label is picked after sending and before sign-in returns, and the request is then
		// expected to carry it as the label part.
		bottle.findViewById(R.id.label_list_button).performClick();
		shadowOf(bottle).receiveResult(shadowOf(bottle).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("path", label(Color.BLUE).getPath()));
		signIn();
		assertEquals(bottle.getString(R.string.sending_success), informed());
		// The first game request the server got; fields holds form values and parts holds uploaded
		// bytes.
		StandInServer.Received sent = server.gameRequests.get(0);
		assertEquals(String.valueOf(KubusApp.choosenColorServerId), sent.fields.get("bottle"));
		assertEquals(String.valueOf(KubusApp.choosenFruits[2].serverIdentifer), sent.fields.get("fruit_3"));
		assertEquals("Żółty sok & 100%", sent.fields.get("text"));
		assertEquals(FacebookActivity.LOCAL_USER_ID, sent.fields.get("fb_id"));
		assertNotNull(sent.fields.get("fb_token"));
		// decodeByteArray returns null unless the label part is an image.
		assertNotNull(android.graphics.BitmapFactory.decodeByteArray(sent.parts.get("label"), 0, sent.parts.get("label").length));
		Dialog info = ShadowDialog.getLatestDialog();
		// The answer dialog closes by itself, so its closing is waited on.
		Device.waitFor(bottle, 5000, () -> !info.isShowing());
		assertFalse(info.isShowing());
	}

	@Test
	public void cancelledSignInOrNoServerShowsTheError() throws Exception {
		fill();
		share("Sok");
		IntentForResult login = shadowOf(bottle).getNextStartedActivityForResult();
		// A cancelled sign-in with null data must give sending_error.
		shadowOf(bottle).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(bottle.getString(R.string.sending_error), informed());

		// With the server stopped, even a completed sign-in must end in sending_error.
		server.stop();
		share("Sok");
		signIn();
		assertEquals(bottle.getString(R.string.sending_error), informed());
	}
}
