/*
 * Main menu activity that opens three games, drives the shared background music in
 * KubusApp.backgroundPlayer, shows an ad banner on Polish-language devices and counts entries in
 * preferences to ask once for a rating. Each game launch releases and clears the shared player so
 * the next screen can start its own music, and onResume either creates a new player when it is
 * null or resumes the paused one. onPause pauses the music and back releases it.
 */
package pl.quanenex.kubus1.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Locale;

import pl.tallatix.ads_library.AdsMain;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.catch_fruits_game.FallingGameChooseLevel;
import pl.quanenex.kubus1.memory_game.MemoryGameChooseLevel;

public class Home extends Activity implements View.OnClickListener {

	protected AdsMain ads = null;
	private boolean layout_initilized = false;
	MediaPlayer backgroundSound;

	private static final int FIRST_EDITION = 11;
	private static final int SECOND_EDITION = 22;
	private static final int THIRD_EDITION = 33;

	private static final int game_version = THIRD_EDITION;

	protected String getPageId() {
		return getString(R.string.banner_ads_id);
	}

	/**
	 * Reloads the existing banner if there is one; otherwise adds a zero-sized AdsMain to the
	 * main_home root. Does nothing when the page id or that root view is missing.
	 */
	protected void showBanner(Context context) {
		String page_id = getPageId();
		if (page_id != null) {
			if (ads != null) {
				ads.reloadView();
			} else {
				ViewGroup parentView = (ViewGroup) findViewById(R.id.main_home);
				if (parentView != null) {
					ads = new AdsMain(this, page_id, true);
					ads.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
					parentView.addView(ads);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		increaseGameEnterCount();
		
		// The banner shows only when the default locale's language is "pl".
		if(Locale.getDefault().getLanguage().equals("pl")) {
			showBanner(getApplicationContext());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void setLayout() {
		setContentView(R.layout.home2);
		setMainButtons();
	}

	/**
	 * The player is null on first start or after a launch or back press cleared it; otherwise
	 * onPause left it paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (KubusApp.backgroundPlayer == null)
			KubusApp.backgroundPlayer = MediaPlay.CreateBackgroundSound(this,
					R.raw.menu_background);
		else
			MediaPlay.resumeSound(KubusApp.backgroundPlayer);
	}

	private void setMainButtons() {
		((ImageView) findViewById(R.id.game1)).setOnClickListener(this);
		((ImageView) findViewById(R.id.game2)).setOnClickListener(this);
		((ImageView) findViewById(R.id.game3)).setOnClickListener(this);
	}

	/**
	 * Plays a click for each button; the second game also needs OpenGL ES 2.0 and shows a short
	 * toast instead when the device lacks it.
	 */
	@Override
	public void onClick(View view) {
		MediaPlay.PlaySound(this, R.raw.click);
		if (view.getId() == R.id.game1) {
			launchBlender();
		} else if (view.getId() == R.id.game2) {
			if (detectOpenGLES20()) {
				launchFallingGame();
			} else {
				Toast.makeText(this, "Gra wymaga OpenGL w wesji 2.0 lub wyższej", Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == R.id.game3) {
			launchMemoryGame();
		}

	}

	/**
	 * reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower ones,
	 * so 0x20000 is 2.0: a 3.0 device (0x30000) passes and 1.1 (0x10001) fails.
	 */
	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager)
				getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (info.reqGlEsVersion >= 0x20000);

	}

	/**
	 * The player is released and the field set to null so that onResume builds a fresh player
	 * instead of starting a released one.
	 */
	private void launchBlender() {
		Intent blender = new Intent(this, Blender.class);
		blender.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(blender);
		MediaPlay.stopSound(KubusApp.backgroundPlayer);
		KubusApp.backgroundPlayer = null;
	}

	private void launchFallingGame() {
		Intent falling = new Intent(this, FallingGameChooseLevel.class);
		falling.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(falling);
		MediaPlay.stopSound(KubusApp.backgroundPlayer);
		KubusApp.backgroundPlayer = null;
	}

	private void launchMemoryGame() {
		Intent memory = new Intent(this, MemoryGameChooseLevel.class);
		memory.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(memory);
		MediaPlay.stopSound(KubusApp.backgroundPlayer);
		KubusApp.backgroundPlayer = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (KubusApp.backgroundPlayer != null) {
			MediaPlay.pauseSound(KubusApp.backgroundPlayer);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (KubusApp.backgroundPlayer != null) {
			MediaPlay.stopSound(KubusApp.backgroundPlayer);
			KubusApp.backgroundPlayer = null;
		}
	}

	/**
	 * Not cancelable, so one button must be chosen. The first opens the store page with the market
	 * scheme, falling back to the web address when no app handles it, and stores -1; the third
	 * also stores -1, so counting stops for good; the second stores 0 so the dialog can come back
	 * later.
	 */
	private void showGetRatingDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.rating_dialog);
		dialog.setTitle(getResources().getString(R.string.rote_application));
		dialog.setCancelable(false);

		Button bt1 = (Button) dialog.findViewById(R.id.rating_dialog_bt_1);
		Button bt2 = (Button) dialog.findViewById(R.id.rating_dialog_bt_2);
		Button bt3 = (Button) dialog.findViewById(R.id.rating_dialog_bt_3);
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String appName = getResources().getString(
						R.string.app_package_name);
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/details?id="
									+ appName)));
				}
				putEnterCount(-1);
				dialog.cancel();

			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				putEnterCount(0);
				dialog.cancel();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				putEnterCount(-1);
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Defaults to 0 when nothing has been stored yet.
	 */
	private int loadGameEnterCount() {
		return KubusApp.mPrefs.getInt("enter_count", 0);
	}

	private void putEnterCount(int number) {
		SharedPreferences.Editor editor = KubusApp.mPrefs.edit();
		editor.putInt("enter_count", number);
		editor.commit();
	}

	/**
	 * Trace: entries one to four load 0..3 and store 1..4; the fifth loads 4, shows the dialog and
	 * stores 5 before the user answers, so an answer then overwrites it. Once -1 is stored nothing
	 * changes again.
	 */
	private void increaseGameEnterCount() {
		int count = loadGameEnterCount();

		if (count == 4 && count != -1) {
			showGetRatingDialog();
		}
		if (count != -1)
			putEnterCount(count + 1);
	}
}
