package pl.quanenex.kubus1.catch_fruits_game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.MediaPlay;

/**
 * Activity which give user possibility to choose proper game level. Here user
 * can see how many stars has got and achieved goal (in case user used already
 * level).
 * 
 */
public class FallingGameChooseLevel extends Activity implements
		View.OnClickListener {

	private Typeface tf;

	// see FallingGame.java to get more info about this boolean
	private boolean dontPause = false;

	@Override
	protected void onDestroy() {
		// This frees drawables held by the level list when the activity goes away.
		KubusApp.unbindDrawables(findViewById(R.id.falling_game_choose_lvl));

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Leaving this screen by back ends the shared music. Clearing the reference makes the next
		// onResume anywhere create a new player.
		MediaPlay.stopSound(KubusApp.backgroundPlayer);
		KubusApp.backgroundPlayer = null;

		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// dontPause is never set here, so the music pauses on every pause while the player exists.
		// FallingGame's onResume then resumes it.
		if (KubusApp.backgroundPlayer != null && !dontPause)
			MediaPlay.pauseSound(KubusApp.backgroundPlayer);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.falling_game_choose_level2);

		// This runs before onResume, so level 1 is already unlocked when enableLevelsIfPossible
		// reads the scores.
		enableFirstLevel();
		setTypeFace();
	}

	// always enable first level.
	// If in preferences is not set variable such as level1 that means user
	// has not played yet and therefore mark of 0 points is assigned to first
	// level.
	private void enableFirstLevel() {
		// get preferences to retrieve how many points user
		// got at each level
		SharedPreferences prefs = KubusApp.mPrefs;

		// Only a missing or negative value is replaced; an existing best score for level 1 stays.
		if (prefs.getInt("level1", -1) < 0) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("level1", 0);

			editor.commit();
		}
	}

	// set proper fonts for activity
	private void setTypeFace() {
		tf = Typeface.createFromAsset(getAssets(), "segoeprb.ttf");

		((TextView) findViewById(R.id.header_text_1)).setTypeface(tf);
		((TextView) findViewById(R.id.header_text_2)).setTypeface(tf);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This creates the player when none exists (first start or after back), otherwise it
		// resumes the paused one.
		if (KubusApp.backgroundPlayer == null)
			KubusApp.backgroundPlayer = MediaPlay.CreateBackgroundSound(this,
					R.raw.background);
		else
			MediaPlay.resumeSound(KubusApp.backgroundPlayer);

		// This runs in onResume so that levels unlocked and scores saved in FallingGame show up on
		// return.
		enableLevelsIfPossible();
	}

	// enable levels if it possible
	// each third of the level's fruits gives one star, so
	// user could achieve maximum 3 stars for each level.
	// thanks to this in level_enter_layout we get specific RelativeLayout
	// and at the end we enable big blocks with info for each level
	private void enableLevelsIfPossible() {
		int level_score;
		int onethird;
		// Stars are set for every level, including locked ones. A locked level has -1, which is
		// below every threshold, so all its stars are off.
		RelativeLayout level_enter_layout = null;

		// check level per level. For each level check
		// what is score that user ever had in this level and set it
		// back as enabled so far.
		for (int i = 1; i <= 6; i++) {
			level_score = loadLevelScore(i);
			// calculate what is minimum value (i.e for 1 star)
			// to set it in UI.
			// i - 1 because we start from 1 and array starts from 0
			onethird = FallingGame.FRUIT_TO_SPAWN[i - 1] / 3;

			// prepare layout for current checked level
			level_enter_layout = prepareLevelLayout(i, level_score, onethird);

			// unlock the level form UI part
			if (level_score != -1) {
				// Only unlocked levels get the fruit image, the texts and a click listener. Locked
				// blocks never start a game.
				enableLevelInUI(level_enter_layout, i);
			}
		}
	}

	// load level score from shared prefs.
	private int loadLevelScore(final int level) {
		return KubusApp.mPrefs.getInt("level" + level, -1);
	}

	// at first prepare proper layout (view) for desired game level
	// RelativeLayout layout - based on that we can prepare stars etc.
	// ex. from layout = R.id.falling_game_rl3 (3th enter fruit layout)
	// and number from getIdentifier() is 3 too (just format is "falling_game_rl"
	// + level_number.
	// level_number - number of level
	// level_score - read score for user
	// onethird - minimum value to unlock one star
	private RelativeLayout prepareLevelLayout(final int level_number,
			final int level_score, final int onethird) {
		// This relies on ids falling_game_rl1 to falling_game_rl6 in this layout. A missing one
		// gives null and a crash in setStars.
		RelativeLayout layout = (RelativeLayout) findViewById(getResources()
				.getIdentifier("falling_game_rl" + level_number, "id",
						"pl.quanenex.kubus1"));

		setStars(layout, level_score, onethird);

		return layout;
	}

	// enable proper number of stars for this level
	// level_score - read score for user
	// onethird - minimum value to unlock one star
	private void setStars(final RelativeLayout layout, final int level_score,
			final int onethird) {
		LinearLayout ll = (LinearLayout) layout.findViewById(R.id.starContainer);

		// getChildAt, get next view of the container. Because a variable 'i' is
		// set
		// in descending order stars are set properly.

		for (int i = 3; i >= 1; i--) {
			// Same rule as the end dialog: star i is on when score >= i * onethird, so level 2 (12
			// fruits) needs 4, 8 and 12.
			if (level_score < onethird * i)
				((ImageView) ll.getChildAt(i - 1)).setEnabled(false);
			else
				((ImageView) ll.getChildAt(i - 1)).setEnabled(true);

		}
	}

	// enable relative layout (such as big block with level description + title
	// + etc.) which are disabled at the beginning
	// RelativeLayout layout - based on that we can prepare stars etc.
	// ex. from layout = R.id.falling_game_rl3 (3th enter fruit layout)
	// and number from getIdentifier() is 3 too (just format is "falling_game_rl"
	// + level_number.
	// level_number - number of level
	private void enableLevelInUI(final RelativeLayout layout,
			final int level_number) {

		((ImageView) layout.findViewById(R.id.home_fruit_lock))
				.setVisibility(View.INVISIBLE);

		TextView fruit_name = (TextView) layout.findViewById(R.id.home_fruit_tv);
		fruit_name.setVisibility(View.VISIBLE);

		// set text and font to fruit name
		fruit_name.setText(this.getResources().getIdentifier(
				"level" + level_number + "_fruit_name", "string",
				"pl.quanenex.kubus1"));
		fruit_name.setTypeface(tf);

		// set text and font to level name
		// such as Level 1 (Easy), Level 2 (Medium) etc.
		TextView level_name = (TextView) layout
				.findViewById(R.id.home_fruit_tv_lvl);
		level_name.setVisibility(View.VISIBLE);

		// read resource name from string resources
		level_name.setText(this.getResources().getIdentifier(
				"level" + level_number + "_name", "string", "pl.quanenex.kubus1"));
		level_name.setTypeface(tf);

		ImageView fruit_image = (ImageView) layout.findViewById(R.id.home_fruit);
		fruit_image.setVisibility(View.VISIBLE);

		// image based on level_number ex. level 1 -> home_lev1 etc.
		// imageView modified when user can click on that
		fruit_image.setImageResource(this.getResources().getIdentifier(
				"home_lev" + level_number, "drawable", "pl.quanenex.kubus1"));

		// The click id must be one of falling_game_rl1 to falling_game_rl6, which onClick maps to
		// a level number.
		layout.setOnClickListener(this);
	}

	// based on pressed level start activity with desired level
	// number.
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.falling_game_rl1:
			startGame(1);
			break;
		case R.id.falling_game_rl2:
			startGame(2);
			break;
		case R.id.falling_game_rl3:
			startGame(3);
			break;
		case R.id.falling_game_rl4:
			startGame(4);
			break;
		case R.id.falling_game_rl5:
			startGame(5);
			break;
		case R.id.falling_game_rl6:
			startGame(6);
			break;
		}
	}

	// start game with corresponding level
	private void startGame(final int number) {
		Intent start_intent = new Intent(this, FallingGame.class);
		// FallingGame reads "level", defaulting to 1, and indexes its arrays with level - 1, so
		// only 1 to 6 may be passed.
		start_intent.putExtra("level", number);
		start_intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(start_intent);
	}
}
