package pl.quanenex.kubus1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pl.quanenex.kubus1.activity.Home;
import standins.StandInServer;

/**
 * The app's start on this machine: the host (Robolectric) creates KubusApp and the launcher
 * activity from the launcher intent, with what a device would give and the servers' stand-in,
 * and the screen it shows is saved to target/home.png. Run: mvn -B test -Dtest=KubusStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KubusStart {

	/** A device decodes the sounds; the host is told their length. */
	public static void giveMediaInfo() {
		// Every data source is given a length of 1000 ms and no preparation delay, whatever it
		// names.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void start() throws Exception {
		giveMediaInfo();
		StandInServer.startAsProxy();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() takes the activity through create, start, resume and visible, so the decor view
		// is laid out.
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class, launcher).setup();
		View screen = controller.get().getWindow().getDecorView();
		// createBitmap throws if the laid-out screen is 0 wide or high.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		// Relative to the working directory, so running from the project root puts it in target.
		File file = new File("target/home.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen saved to " + file);
	}
}
