/*
 * Shows the six memory-game levels as tappable tiles, each with its picture and the best star
 * count stored by MemoryGame, and opens MemoryGame with the tapped level in the intent. Stars are
 * redrawn on every resume, so a result saved during a game shows on return. The background music
 * player lives in KubusApp and is shared with MemoryGame. Starting a game sets dontPause so the
 * music keeps playing, and leaving with Back stops it and clears the shared reference.
 */
package pl.quanenex.kubus1.memory_game;

import android.app.Activity;
import android.content.Intent;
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

public class MemoryGameChooseLevel extends Activity implements View.OnClickListener{

	private Typeface tf;
	private boolean dontPause = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTypeFace looks up the header text views, so the layout must be set first.
		setContentView(R.layout.memory_game_choose_level);
		
		setTypeFace();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		KubusApp.unbindDrawables(findViewById(R.id.memory_choose_lvl));
	}
	
	@Override
	public void onBackPressed() {
		// Clearing the shared player makes the next screen that resumes create a new one.
		MediaPlay.stopSound(KubusApp.backgroundPlayer);
		KubusApp.backgroundPlayer = null;
		super.onBackPressed();
	}
	
	private void setTypeFace(){
		tf = Typeface.createFromAsset(getAssets(), "segoeprb.ttf");
		((TextView) findViewById(R.id.memory_header_text_1)).setTypeface(tf);
		((TextView) findViewById(R.id.memory_header_text_2)).setTypeface(tf);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(KubusApp.backgroundPlayer != null && !dontPause){
			MediaPlay.pauseSound(KubusApp.backgroundPlayer);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		preperLevels();
		// Reset after returning from a game, so a later pause that is not caused by starting a
		// game pauses the music.
		dontPause = false;
		if(KubusApp.backgroundPlayer == null){
			KubusApp.backgroundPlayer = MediaPlay.CreateBackgroundSound(this, R.raw.background);
		}else{
			MediaPlay.resumeSound(KubusApp.backgroundPlayer);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.memory_game_rl1:
			startGame(1);
			break;
		case R.id.memory_game_rl2:
			startGame(2);
			break;
		case R.id.memory_game_rl3:
			startGame(3);
			break;
		case R.id.memory_game_rl4:
			startGame(4);
			break;
		case R.id.memory_game_rl5:
			startGame(5);
			break;
		case R.id.memory_game_rl6:
			startGame(6);
			break;

		default:
			break;
		}
	}
	
	private void preperLevels(){
		
		
		int level_number = 1;
		for(;level_number <= 6; level_number++){
			int level_score = loadLevelScore(level_number);
			prepareLevelLayout(level_number, level_score);
		}
	}
	
	/**
	 * Tile ids and pictures are found by name, so level 4 uses memory_game_rl4 and
	 * memory_home_level4.
	 */
	private void prepareLevelLayout(int level_number, int level_score){
		RelativeLayout layout = (RelativeLayout) findViewById(
				getResources().getIdentifier(
				"memory_game_rl" + level_number, "id", "pl.quanenex.kubus1"));
		((ImageView) layout.findViewById(R.id.memory_game_item_bg))
			.setImageResource(getResources()
					.getIdentifier("memory_home_level" + level_number,
							"drawable", "pl.quanenex.kubus1"));
		
		layout.setOnClickListener(this);
		
		setStars(layout, level_score);
	}
	
	private void setStars(RelativeLayout layout, int score){
		LinearLayout ll = (LinearLayout) layout.findViewById(R.id.starContainer);
		for(int i = 3; i >= 1; i--){
			if(score < i){
				ll.getChildAt(i - 1).setEnabled(false);
			}else{
				ll.getChildAt(i - 1).setEnabled(true);
			}
		}
	}
	
	private void startGame(int number){
		// Keeps onPause from pausing the music while MemoryGame opens.
		dontPause = true;
		Intent start_intent = new Intent(this,
				MemoryGame.class);
		start_intent.putExtra("level", number);
		start_intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(start_intent);
	}
	
	private int loadLevelScore(int level){
		// A missing entry reads as -1, which shows no stars, the same as a stored 0.
		return KubusApp.mPrefs.getInt("level_memory" + level, -1);
	}

}
