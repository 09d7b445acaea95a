/*
 * Application subclass that at startup stores the app context, initializes the Facebook SDK, opens
 * the shared preferences and starts Flurry. It also holds app-wide static state: the chosen
 * fruits, bottle color and juice name that FacebookKubus sends, and the shared background music
 * players.
 */
package pl.quanenex.kubus1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

import pl.quanenex.kubus1.activity.Blender;
import pl.quanenex.kubus1.dragdrop.Fruits;

public class KubusApp extends Application {

	private static Context context;
	public static MediaPlayer backgroundPlayer = null;
	public static MediaPlayer backgroundPlayer2 = null;
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Set together by setChoosedFruits; -1 in the color fields means nothing has been chosen yet.
	 */
	public static Fruits[] choosenFruits = null;
	public static int choosenColor = -1;
	public static int choosenColorServerId = -1;
	public static String juice_name = null;
	private final String PREF_NAME = "kubus_pref";
	public static SharedPreferences mPrefs = null;

	/**
	 * The server id is the nearest color index plus one, and the color is looked up with that
	 * index again. Example: index 0 gives server id 1 and choosenColor = getDefinedColorById(0).
	 */
	public static void setChoosedFruits(Integer[] fruite_ids) {
		choosenFruits = Fruits.getFruitsByIdentifiers(fruite_ids);
		choosenColorServerId = Fruits.getNearestAvaibleColorId(choosenFruits) + 1;
		choosenColor = Fruits.getDefinedColorById(choosenColorServerId - 1);
	}

	/**
	 * Walks the tree depth-first, detaching background drawable callbacks and then removing each
	 * group's children; exceptions from removeAllViews are ignored, as some groups such as
	 * AdapterView reject it.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			try {
				((ViewGroup) view).removeAllViews();
			} catch (Exception e) {
			}
		}
	}
	
	private void getPreferences() {
		KubusApp.mPrefs = getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
	}

	/**
	 * Preferences must be opened here, before any activity runs, since Home reads mPrefs in its
	 * onCreate.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		KubusApp.context = getApplicationContext();
		FacebookSdk.sdkInitialize(KubusApp.context);
		getPreferences();
		setupFlurry();
	}

	public void launchBlender(Activity activity) {
		Intent blender = new Intent(activity, Blender.class);
		blender.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		activity.startActivity(blender);
	}

	private void setupFlurry() {
		new FlurryAgent.Builder()
	        .withLogEnabled(false)
		    .build(this, FLURRY_KEY);
	}
}
