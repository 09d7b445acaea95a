package pl.quanenex.kubus1.catch_fruits_game;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import pl.quanenex.kubus.game2.KubusMain;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.MediaPlay;

/**
 * Class which runs corresponding game with selected in FallingGameChooseLevel activity level.
 */
public class FallingGame extends AndroidApplication implements
		KubusMain.OnScoreChangeListener {

	// array thanks to which you can find how much fruits
	// will appear on each level (level 1 - 9 fruits, level 2 - 12 etc.)
	public static final int[] FRUIT_TO_SPAWN = new int[] { 9, 12, 18, 21, 24,
			27 };

	private ImageView star1, star2, star3;
	private TextView current_score_view;
	private Handler score_handler;

	private int level;
	private Typeface tf;

	// booleans used to prevent pausing music
	// when user left running activity by using
	// onBackPressed(). In other cases
	// music is paused correctly.
	private boolean dontPause = false, resumeSound = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// retrieve level from which activity was launched
		level = this.getIntent().getIntExtra("level", 1);

		KubusMain the_game = prepareGame(level);
		RelativeLayout layout = prepareGameLayout(the_game);

		// run handler for handle communication between game
		// and activity
		createHandler();

		// and realize all contents from game layout
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dontPause = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (KubusApp.backgroundPlayer != null && !dontPause) {
			MediaPlay.pauseSound(KubusApp.backgroundPlayer);
			resumeSound = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		dontPause = false;
		if (KubusApp.backgroundPlayer == null)
			KubusApp.backgroundPlayer = MediaPlay.CreateBackgroundSound(this,
					R.raw.background);
		else
			MediaPlay.resumeSound(KubusApp.backgroundPlayer);
	}

	// create private handler for handle communication
	// between game and activity
	private void createHandler() {
		score_handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// FRUIT_TO_SPAWN is indexed from 0 and levels from 1, so level must be 1 to 6 or
				// this throws; level 1 gives max 9 and onethird 3.
				int max_points_in_level = FRUIT_TO_SPAWN[level - 1];
				// Integer division rounds down: 21 fruits give 7, 9 give 3. The star thresholds
				// are onethird, 2*onethird and 3*onethird, which can fall below the real maximum
				// when the count is not a multiple of 3.
				int onethird = max_points_in_level / 3;
				// arg1 carries the game state and arg2 the score, as packed by onScoreChange.
				int current_score = msg.arg2;

				// Prepare value for stars, if
				// current_score is 'high' the 3 stars light up,
				// etc.
				if (current_score >= onethird * 3) {
					// Only one star is touched per message, the highest one reached. Lower stars
					// stay as an earlier message set them; disableStarsInLayout only ever switches
					// them off.
					star3.setEnabled(true);
				} else if (current_score >= onethird * 2) {
					star2.setEnabled(true);
				} else if (current_score >= onethird) {
					star1.setEnabled(true);
				}

				// A caught fruit updates the top bar info.
				if (msg.arg1 == KubusMain.FRUIT_INSIDE_BASKET) {
					// It refreshes the top bar text, for example "4/9".
					current_score_view.setText(current_score + "/"
							+ max_points_in_level);
				}
				// if END GAME Message
				else if (msg.arg1 == KubusMain.GAME_FINISHED) {
					// At the end of the game, the dialog works out its own stars from the final
					// score.
					createScoreDialog(current_score, onethird).show();

					// when user earned more than one third of points
					if (current_score > (max_points_in_level / 3)) {
						// This runs only when the score is strictly above a third of the level's
						// fruits. saveLevelScore still writes nothing unless the stored score is
						// lower.
						saveLevelScore(level, current_score);
						enableNextLevel(level);
					}
				}

				// The handler is created on the UI thread, so this runs there even when the game
				// calls onScoreChange from its render thread.
				super.handleMessage(msg);
			}

			// enable next level if possible
			// if level is 6 (max level) do nothing.
			// if score for next level is -1 that means it was not unlocked yet
			private void enableNextLevel(final int level) {
				// Level 6 is the last level, so there is nothing after it to unlock.
				if (level != 6) {
					int next_level_score = loadLevelScore(level + 1);
					// -1 is the default from loadLevelScore and means the level is locked. Storing
					// 0 unlocks it, and saveLevelScore writes it because -1 < 0. An existing score
					// is never lowered to 0.
					if (next_level_score == -1) {
						saveLevelScore(level + 1, 0);
					}
				}
			}
		};
	}

	// prepare game for running. Calculate proper
	// sizes for fruits and basket
	private KubusMain prepareGame(final int level) {

		// time between spawning fruits (in nanoseconds) for each level
		final int[] time_for_levels = new int[] { 1200000000, 1100000000,
				1100000000, 900000000, 900000000, 700000000 };

		// This reads lvl<level>_w and lvl<level>_h from the integer resources, so level must
		// already be set.
		int[] size_of_fruit = getSizeOfFruit();

		// get screen parameters
		Display display = getWindowManager().getDefaultDisplay();

		// These are raw display pixels and are passed to the game as its screen size.
		int dW = display.getWidth(), dH = display.getHeight();
		KubusMain the_game = new KubusMain(dW, dH);

		// set onScoreListener
		the_game.setOnScoreChangeListener(this);

		// than set level
		the_game.setLevel(level);

		// select time for fruit corresponding to level
		the_game.setTimeToSpawnFruitNano(time_for_levels[level - 1]);

		// than set size of fruit
		the_game.setSizeOfFruit(dW / (int) checkScaleW(size_of_fruit[0], dW),
				dH / (int) checkScaleH(size_of_fruit[1], dH));

		// set sizes of basket
		the_game.setSizeOfTheBucket(dW / (int) checkScaleW(156, dW), dH
				/ (int) checkScaleH(124, dH));

		// set how much fruits has to be thrown
		the_game.setQuantityFruitToSpawn(FRUIT_TO_SPAWN[level - 1]);

		// set the min Y position of basket
		the_game.setYPositionOfBucket(150);

		// Every setter has been applied before the view is created from this game in
		// prepareGameLayout.
		return the_game;
	}

	// helper functions for scaling images relative to
	// the base 480x800 screen.
	private float checkScaleW(final int widthOfPicture, final int displayW) {
		// Integer division happens before the conversion to float, so the factor is whole: 480 /
		// 156 = 3, and the basket width becomes dW / 3. A picture wider than 480 gives 0, and the
		// division by it in prepareGame then throws ArithmeticException. displayW is not used.
		int mainW = 480;
		return mainW / widthOfPicture;
	}

	private float checkScaleH(final int heightOfPicture, final int displayH) {
		// Same rule for height: 800 / 124 = 6, so the basket height is dH / 6. Heights above 800
		// give 0.
		int mainH = 800;
		return mainH / heightOfPicture;
	}

	// get size of fruit from integers in values to compute
	// scale etc.
	private int[] getSizeOfFruit() {
		int[] sizeTab = new int[2];

		// getIdentifier returns 0 for a missing name, and getInteger(0) throws, so every level
		// needs both lvl<n>_w and lvl<n>_h integers.
		int w = this.getResources().getInteger(
				this.getResources().getIdentifier("lvl" + level + "_w",
						"integer", this.getPackageName()));

		int h = this.getResources().getInteger(
				this.getResources().getIdentifier("lvl" + level + "_h",
						"integer", this.getPackageName()));

		sizeTab[0] = w;
		sizeTab[1] = h;

		return sizeTab;
	}

	// prepare layout which will be used as real game view.
	// Assemble here gdx view (for falling fruits)
	// inflating top bar etc.
	private RelativeLayout prepareGameLayout(final KubusMain the_game) {
		// tf is also used later by prepareCurrentScoreView and createScoreDialog, so it has to be
		// loaded first.
		tf = Typeface.createFromAsset(getAssets(), "segoeprb.ttf");
		View game_view = initializeForView(the_game, configureApp());

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		RelativeLayout ll = (RelativeLayout) inflater.inflate(
				R.layout.falling_game_top_bar, null, false);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// Order of addView is the drawing order: the game view is at the bottom, with the top bar
		// and then the grass image above it.
		rl.addView(game_view);
		rl.addView(ll, lp);

		ImageView imageView = new ImageView(this);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView.setImageDrawable(getResources()
				.getDrawable(R.drawable.trawa));

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.addView(imageView, lp1);

		// The star and score fields used by the handler are assigned only here, so a message must
		// not arrive before this call.
		disableStarsInLayout(ll);
		prepareCurrentScoreView(ll);

		return rl;
	}

	// configure app for simple single GDX game. Only OPENGL2.0 is used.
	// No compass or accelerometer.
	private AndroidApplicationConfiguration configureApp() {
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useGL20 = true;
		config.useAccelerometer = false;
		config.useCompass = false;

		return config;
	}

	private void disableStarsInLayout(final RelativeLayout ll) {
		star1 = (ImageView) ll.findViewById(R.id.top_star1);
		star2 = (ImageView) ll.findViewById(R.id.top_star2);
		star3 = (ImageView) ll.findViewById(R.id.top_star3);

		star1.setEnabled(false);
		star2.setEnabled(false);
		star3.setEnabled(false);
	}

	private void prepareCurrentScoreView(final RelativeLayout ll) {
		// at the beginning set score as 0/FRUIT_TO_SPAWN
		current_score_view = (TextView) ll.findViewById(R.id.topFruitCount);

		// set font
		current_score_view.setTypeface(tf, Typeface.BOLD);

		// This shows the level's maximum before the first FRUIT_INSIDE_BASKET message arrives.
		current_score_view.setText("0/" + FRUIT_TO_SPAWN[level - 1]);
	}

	// thanks to this method
	// with use of handler we update UI (top menu bar)
	// view (set with current score etc.)
	@Override
	public void onScoreChange(final int state, final int score) {
		// A new Message is built on each call, and the handler reads it on the UI thread, not on
		// the caller's thread.
		Message m = new Message();
		m.arg1 = state;
		m.arg2 = score;
		score_handler.sendMessage(m);
	}

	// Method which creates end game dialog.
	// Here int score is 'how many points' user earned
	// and therefore number of stars is chosen.
	private Dialog createScoreDialog(final int score, final int onethird) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		// The full-screen translucent theme together with this background dims the game behind the
		// dialog.
		dialog.getWindow().setBackgroundDrawableResource(
				R.color.translucent_black);
		dialog.setContentView(R.layout.falling_game_dialog);

		RelativeLayout rl = (RelativeLayout) dialog
				.findViewById(R.id.falling_dialog);

		// set fonts for dialog for ex. fruit name etc.
		((TextView) rl.findViewById(R.id.dialog_text_1)).setTypeface(tf);
		((TextView) rl.findViewById(R.id.dialog_text_2)).setTypeface(tf);
		((TextView) rl.findViewById(R.id.falling_game_your_score))
				.setTypeface(tf);

		// close game when dialog is canceled
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				// Canceling the dialog, whether by back or by the OK button, closes the game
				// activity and returns to level choice.
				finish();
			}
		});

		TextView score_tv = (TextView) rl.findViewById(R.id.falling_game_score);

		score_tv.setText(score + "/" + KubusMain._fruits_number_to_spawn);

		// Read name of Fruit which was grabbed (string resource),
		// get proper resource thanks to level number and
		// set text to dialog
		((TextView) rl.findViewById(R.id.dialog_text_1)).setText(this
				.getResources().getIdentifier("level" + level + "_fruit_name",
						"string", "pl.quanenex.kubus1"));

		score_tv.setTypeface(tf);

		LinearLayout ll = (LinearLayout) rl
				.findViewById(R.id.falling_game_dialog_stars);
		// getChildAt, get next view of the container. Because a variable 'i' is
		// set
		// in descending order stars are set properly.

		for (int i = 3; i >= 1; i--) {
			// Star i is lit when score >= i * onethird. With 9 fruits, a score of 5 lights stars 1
			// only, since 5 >= 3 but 5 < 6.
			if (score < onethird * i)
				ll.getChildAt(i - 1).setEnabled(false);
			else
				ll.getChildAt(i - 1).setEnabled(true);
		}

		// The OK button cancels rather than dismisses, so the cancel listener's finish() runs.
		ImageView i = (ImageView) dialog.findViewById(R.id.dialog_ok_button);

		// on click go to choose level
		i.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.cancel();
			}
		});

		return dialog;
	}

	// load level score from shared prefs.
	private int loadLevelScore(final int level) {
		// "level<n>" stores the best score; -1 (no key) means the level is locked.
		return KubusApp.mPrefs.getInt("level" + level, -1);
	}

	// save level score to shared prefs. ONLY when set score
	// is higher than the last saved.
	private void saveLevelScore(final int level, final int score) {
		SharedPreferences.Editor editor = KubusApp.mPrefs.edit();

		// A lower or equal score never overwrites the stored best.
		if (loadLevelScore(level) < score) {
			editor.putInt("level" + level, score);
			editor.commit();
		}
	}
}
