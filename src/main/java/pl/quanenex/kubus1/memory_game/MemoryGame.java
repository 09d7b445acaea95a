/*
 * Runs one level of a card-matching game. The level number from the starting intent picks the card
 * count, the column count, the card size and the picture set, and an inner adapter builds a
 * shuffled deck of pairs in a grid that cannot scroll. The first card tap starts a background
 * thread that measures elapsed time and posts to a main-thread handler, which redraws the clock
 * every half second. Wrong pairs flip back after a delay, while matching pairs fade out, and the
 * last fade opens a dialog that turns the time into stars and keeps the best count in shared
 * preferences. Pausing stops the timer thread, and its elapsed time carries into the next thread
 * through lastTime.
 */
package pl.quanenex.kubus1.memory_game;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.SimpleTimeZone;

import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.activity.MediaPlay;
import pl.quanenex.kubus1.memory_game.animation.AnimationFactory;

public class MemoryGame extends Activity {

	/**
	 * Null until the first card tap, and null again after a pause or the dialog's OK button; a
	 * null timer makes the next tap start a new thread.
	 */
	private TimerThread timer;
	private GridView gridview;
	private Typeface tf;
	/**
	 * One-based level from 1 to 6; every per-level array below is indexed with level - 1.
	 */
	private int level=1;
	/**
	 * Elapsed milliseconds saved when a timer thread is interrupted during its sleep, then added
	 * onto the next thread's count; -1 until such a stop happens.
	 */
	private long lastTime = -1;
	/**
	 * Set when leaving with Back, so onPause leaves the shared background music playing for the
	 * level chooser.
	 */
	private boolean dontPause = false;
	/**
	 * Side length in pixels for both faces of every card, set in createGridView.
	 */
	private int memoryPictureWidth;
	
	private static final int DELAY_OF_FLIP_IN_MILIS = 1000;
	//res_variable
	private final int[] RES_OF_EASY_DRAWABLE = {
			R.drawable.memory1_01,
			R.drawable.memory1_02,
			R.drawable.memory1_03,
			R.drawable.memory1_04,
			R.drawable.memory1_05,
			R.drawable.memory1_06,
			R.drawable.memory1_07,
			R.drawable.memory1_08,
			R.drawable.memory1_09,
			R.drawable.memory1_10,
	};
	
	private final int[] RES_OF_MEDIUM_DRAWABLE ={
			R.drawable.memory2_01,
			R.drawable.memory2_02,
			R.drawable.memory2_03,
			R.drawable.memory2_04,
			R.drawable.memory2_05,
			R.drawable.memory2_06,
			R.drawable.memory2_07,
			R.drawable.memory2_08,
			R.drawable.memory2_09,
			R.drawable.memory2_10,
	};
	
	private final int[] RES_OF_BACK_COVER_DRAWABLE = {
			R.drawable.m_s1,
			R.drawable.m_s2
	};
	
	/**
	 * Per level, at index level - 1: cards dealt, grid columns, and the divisor of screen width
	 * that gives the card size. Level 5 deals 20 cards in 4 columns, which makes 5 rows.
	 */
	private final int[] CARDS_ON_SCREEN = {6,6,12,12,20,20};
	private final int[] LEVEL_COLUMN_COUNT = {2,2,3,3,4,4};

	private final float[] CARDS_WIDTH_LEVEL = {3, 3.6f, 4, 4, 5, 5};
	//timer
	private SimpleDateFormat date_format = new SimpleDateFormat("mm:ss");
	/**
	 * A zero-offset zone, so a Date built from an elapsed millisecond count formats as minutes and
	 * seconds without the device's offset.
	 */
	private SimpleTimeZone tz = new SimpleTimeZone(0, "Out Timezone");
	
	/**
	 * Created on the main thread, so messages sent by the timer thread are handled here and may
	 * touch views; it shows timer.time_sum rather than the message's what value.
	 */
	Handler timer_handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
		    super.handleMessage(msg);
		    if(timer != null){
		    	((TextView) findViewById(R.id.memory_top_bar_time)).setText(convertTimeFromTimer(timer.time_sum));
		    }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent start_intent = getIntent();
		level = start_intent.getIntExtra("level", 1);
		
		setContentView(R.layout.memory_game);
		
		// Level 3 gives 12 cards in 3 columns, that is 4 rows.
		createGridView(LEVEL_COLUMN_COUNT[level -1]);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(KubusApp.backgroundPlayer != null && !dontPause){
			MediaPlay.pauseSound(KubusApp.backgroundPlayer);
		}
		// Interrupting the thread saves its elapsed time into lastTime, and the next tap after
		// resume starts a new thread that adds it back.
		stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The player is shared through KubusApp with the level chooser and is created only when
		// neither screen holds one.
		if(KubusApp.backgroundPlayer == null)
		{
			KubusApp.backgroundPlayer = MediaPlay.CreateBackgroundSound(this, R.raw.background);
		}
		else
		{
			MediaPlay.resumeSound(KubusApp.backgroundPlayer);
		}
		
		
	}
	
	private void preperTimerAndStart(){
		timer = new TimerThread();
		// Counting starts from now; the thread itself adds lastTime when it is positive.
		timer.setStart(System.currentTimeMillis());
		timer.setHandler(timer_handler);
		timer.start();
	}
	
	private void stopTimer(){
		if(timer != null){
			timer.interrupt();
			timer = null;
		}
	}
	
	private void createGridView(int columCount) {
		tf = Typeface.createFromAsset(getAssets(), "segoeprb.ttf");
		
		gridview = (GridView) findViewById(R.id.memory_grid_view);
		disableScroolingInGridView(gridview);
		//get and set type etc.
		((TextView) findViewById(R.id.memory_top_bar_time)).setTypeface(tf);
		LinearLayout ll = (LinearLayout) findViewById(R.id.memory_game_main);
		ll.setBackgroundResource(getResources()
				.getIdentifier("memory_bg" + level, "drawable", getPackageName()));
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Cards are sized from screen width: a 1080-pixel screen on level 2 gives 1080 / 3.6 = 300
		// pixels per card.
		memoryPictureWidth = (int) (width/CARDS_WIDTH_LEVEL[level -1]);
		
		gridview.setNumColumns(columCount);
		MemoryGridAdapter adapter = new MemoryGridAdapter();
		
		gridview.setAdapter(adapter);
		
	}
	
	private void disableScroolingInGridView(GridView gridview) {
		gridview.setOnTouchListener(new View.OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes only move events, so the grid never scrolls while taps
				// still reach the cards.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
	}
	
	private int loadLevelScore(int level){
		return KubusApp.mPrefs.getInt("level_memory" + level, 0);
	}
	
	private void saveLevelScore(int level, int value){
		SharedPreferences.Editor editor = KubusApp.mPrefs.edit();
		// Only a better star count replaces the stored one; the default read here is 0, so a
		// 0-star result is never written.
		if(loadLevelScore(level) < value){
			editor.putInt("level_memory" + level, value);
			editor.commit();
		}
	}
	
	/**
	 * Maps elapsed milliseconds to stars: up to 15 s gives 3, up to 30 s gives 2, up to 45 s gives
	 * 1, and anything longer gives 0. For example, 40000 ms is 40 s and earns 1 star.
	 */
	private int checkScroore(long milis){
		int secounds = (int) milis/1000;
		return secounds <= 15 ? 3 : secounds <= 30 ? 2 : secounds <= 45 ? 1 : 0;
	}
	
	/**
	 * Builds the end-of-level dialog and stores the star score. It reads timer.time_sum, or the
	 * time kept in lastTime when a pause has stopped the timer.
	 */
	private Dialog createScoreDialog(){
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.setContentView(R.layout.falling_game_dialog);
        
        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.falling_dialog);
        //set typeface
        ((TextView)rl.findViewById(R.id.dialog_text_1)).setTypeface(tf);
        ((TextView)rl.findViewById(R.id.dialog_text_1)).setText("Poziom: " + level);
        ((TextView)rl.findViewById(R.id.dialog_text_2)).setTypeface(tf);
        ((TextView)rl.findViewById(R.id.falling_game_your_score)).setTypeface(tf);
        
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
        
        TextView scoreTv = (TextView) rl.findViewById(R.id.falling_game_score);
        long time_sum = timer != null ? timer.time_sum : lastTime;
        scoreTv.setText(convertTimeFromTimer(time_sum));
        ((TextView)rl.findViewById(R.id.dialog_text_1)).setText(
        		getResources().getIdentifier("level" + level + "_memory_name",
        		"string", "pl.quanenex.kubus1"));
        scoreTv.setTypeface(tf);
        
        LinearLayout ll = (LinearLayout) rl.findViewById(R.id.falling_game_dialog_stars);
        
        int scoore = checkScroore(time_sum);
        saveLevelScore(level, scoore);
        
        // Star child i - 1 is enabled only when the score is at least i, so a score of 2 enables
        // the first two stars and disables the third.
        for(int i = 3; i >= 1; i--){
        	if(scoore < i){
        		ll.getChildAt(i - 1).setEnabled(false);
        	}else{
        		ll.getChildAt(i - 1).setEnabled(true);
        	}
        }
        ImageView i = (ImageView) dialog.findViewById(R.id.dialog_ok_button);
		i.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Clearing the field means the onPause that follows finds no timer to
					// interrupt.
					timer = null;
					MemoryGame.this.onBackPressed();
				}
			});
		return dialog;
	}
	
	/**
	 * Formats elapsed milliseconds as mm:ss, so 75000 becomes 01:15.
	 */
	private String convertTimeFromTimer(long  time){
		
		date_format.setTimeZone(tz);
		
		Date date = new Date(time);
		return date_format.format(date);
	}
	
	private void cleanOnExit(){
		KubusApp.unbindDrawables(findViewById(R.id.memory_game_main));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanOnExit();
	}
	
	@Override
	public void onBackPressed() {
		dontPause = true;
		super.onBackPressed();
	}
	
	/**
	 * Owns the deck and the selection state. firstSelectedId holds the id of the open, unmatched
	 * card (-1 for none) and lastSelectedPosition holds its grid position. twoElementsSelected
	 * blocks taps while a wrong pair waits to flip back.
	 */
	class MemoryGridAdapter extends BaseAdapter{

		private ArrayList<MemoryItem> items = new ArrayList<MemoryItem>();
		private ArrayList<Integer> drawnIndexes = new ArrayList<Integer>();
		private int firstSelectedId = -1;
		private int secoundSelectedId = -1;
		private int lastSelectedPosition = -1;
		/**
		 * Matched pairs so far; the game ends when this reaches CARDS_ON_SCREEN / 2.
		 */
		private int guessedPair = 0;
		
		private boolean twoElementsSelected = false;
		
		private LayoutInflater inflater = getLayoutInflater();
		
		public MemoryGridAdapter(){
			
			//add id and drawable for each element
			int[] currentTab = getDrawableTabForLevel(level);
			
			createInsertsToList(currentTab);
			
		}
		
		private int[] getDrawableTabForLevel(int level){
			return  (level == 1) ? RES_OF_EASY_DRAWABLE :
					(level == 2) ? RES_OF_MEDIUM_DRAWABLE :
					(level == 3) ? RES_OF_EASY_DRAWABLE :
					(level == 4) ? RES_OF_MEDIUM_DRAWABLE :
					(level == 5) ? RES_OF_EASY_DRAWABLE : 
					RES_OF_MEDIUM_DRAWABLE;
		}
		
		private void createInsertsToList(int[] currentTab){
			int i;
			// One pair fewer than half the deck comes from the picture set. Level 3 deals 12
			// cards, so it gets 5 picture pairs plus the cover pair. At most 9 distinct indexes
			// are needed from 10 pictures, so the redraw loop always ends.
			int card_count = (CARDS_ON_SCREEN[level - 1] / 2) - 1; 
			int draw;
			for(i = 0; i < card_count ; i++){
				do{
					draw = drawRandomFromTo(0, currentTab.length - 1);
				}while(drawnIndexes.contains(draw));
				
				drawnIndexes.add(draw);
				
				items.add(new MemoryItem(i, currentTab[draw]));
				items.add(new MemoryItem(i, currentTab[draw]));
			}
			
			// The last pair shows two different cover pictures but shares the id card_count, so
			// the two cards still match each other.
			items.add(new MemoryItem(card_count, RES_OF_BACK_COVER_DRAWABLE[0]));
			items.add(new MemoryItem(card_count, RES_OF_BACK_COVER_DRAWABLE[1]));
			drawnIndexes.clear();
			
			long seed = System.nanoTime();
			// The nanoTime seed gives a different layout on each game.
			Collections.shuffle(items, new Random(seed));
		}
		
		/**
		 * Inclusive at both ends: from 0 to 9 can return any of ten values.
		 */
		public int drawRandomFromTo(int from, int to)    
		{                 
		    Random r = new Random();                                 
		    int index = r.nextInt((to - from) + 1) + from;
		    return index;                                            
		}                                             
		
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private void flipImage(ViewAnimator viewAnimator){
			AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
		}
		
		private void filpImageAtPosition(int pos){
			// The adapter position is used as a child index of the grid, which holds while every
			// card of the non-scrolling grid is on screen.
			ViewAnimator lastAnimator = (ViewAnimator) gridview.getChildAt(pos).
						findViewById(R.id.viewFlipper);
			flipImage(lastAnimator);
		}
		
		private void flipBackTwoImages(int lastPosition, int currentPosition){
			
				filpImageAtPosition(lastPosition);
				filpImageAtPosition(currentPosition);
		}
		
		/**
		 * Runs on the main thread one second later and reads lastSelectedPosition only then. The
		 * value still holds the first card of the wrong pair, because taps cannot change it while
		 * twoElementsSelected is true.
		 */
		private void delayFunctionFlipBack(final int position){
			new Handler(){
				@Override
				public void handleMessage(Message msg) {
					flipBackTwoImages(lastSelectedPosition, position);
					lastSelectedPosition = -1;
					twoElementsSelected = false;
					super.handleMessage(msg);
				};
			}.sendEmptyMessageDelayed(0, DELAY_OF_FLIP_IN_MILIS);
		}
		
		private void clearImages(final int lastPosition, final int currentPosition){
			
			fadeOffImageView(lastPosition, false);
			fadeOffImageView(currentPosition, true);
		}
		/**
		 * Fades the card out over 500 ms after a 1000 ms delay, then hides it. Only the second
		 * card of a pair passes showDialog, so the end check runs once per matched pair.
		 */
		private void fadeOffImageView(int pos, final boolean showDialog){
			final ViewAnimator lastAnimator = (ViewAnimator) gridview.getChildAt(pos).
					findViewById(R.id.viewFlipper);
			
			AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
			animation1.setDuration(500);
			animation1.setStartOffset(1000);
			lastAnimator.startAnimation(animation1);
			
			animation1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					lastAnimator.setVisibility(View.INVISIBLE);
					// guessedPair is counted before the fade starts, so by the last fade it equals
					// half the deck, for example 10 on levels 5 and 6.
					if(showDialog && guessedPair == (CARDS_ON_SCREEN[level - 1] / 2)){
						createScoreDialog().show();
						
						// The dialog has already read timer.time_sum, so stopping the thread here
						// freezes the clock at the shown time.
						if(timer != null){
							timer.interrupt();
						}
					}
				}
			});
			
		}
		
		private void setImageViewLayoutParams(ImageView i){
			i.getLayoutParams().height = memoryPictureWidth;
			i.getLayoutParams().width = memoryPictureWidth;
		}
		
		private void setOnClickToMemoryImage(ImageView i, final int position, final ViewAnimator viewAnimator){
			i.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// The clock starts on the first tap of the level, not when the screen
						// opens.
						if(timer == null){
							preperTimerAndStart();
						}
						// Taps are ignored while a wrong pair waits to flip back.
						if(twoElementsSelected){
							
						}else{
							if(firstSelectedId == -1){
								firstSelectedId = items.get(position).id;
								
								flipImage(viewAnimator);
								
								lastSelectedPosition = position;
								
							}else{
								secoundSelectedId = items.get(position).id;
								flipImage(viewAnimator);
								
								// Ids are equal only for the two cards dealt as one pair. After
								// either outcome both ids are reset, so the next tap begins a new
								// pair.
								if(firstSelectedId != secoundSelectedId){
									twoElementsSelected = true;
									delayFunctionFlipBack(position);
								}else{
									guessedPair++;
									clearImages(lastSelectedPosition, position);
								}
								firstSelectedId = -1;
								secoundSelectedId = -1;
							}
						}
				}
			});
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each position's view is built only here. A recycled convertView is returned
			// unchanged, with the images and listener of the position it was built for. Only the
			// front face, the level's home picture, gets the tap listener.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.memory_game_grid_item, parent, false);
				
				ViewAnimator viewAnimator = (ViewAnimator) convertView
					.findViewById(R.id.viewFlipper);
				
				ImageView i = (ImageView) viewAnimator.findViewById(R.id.grid_item_1);
				ImageView i2 = (ImageView) viewAnimator.findViewById(R.id.grid_item_2);
				
				i.setImageResource(getResources().getIdentifier("memory_home_level" + level,
						"drawable", getPackageName()));
				i2.setImageResource(items.get(position).image_id);
				
				setImageViewLayoutParams(i);
				setImageViewLayoutParams(i2);
				
				setOnClickToMemoryImage(i, position, viewAnimator);
			}
			return convertView;
		}
		
		
	}
	
	/**
	 * One card: id is shared by both cards of a pair and decides a match, and image_id is the
	 * picture resource shown on its face.
	 */
	class MemoryItem{
		public int id;
		public int image_id;
		
		MemoryItem(int id, int image_id){
			this.id = id;
			this.image_id = image_id;
		}
	}
	
	/**
	 * Counts elapsed time on its own thread: every 500 ms it stores now minus start, plus any
	 * positive lastTime, and posts a message to the handler.
	 */
	class TimerThread extends Thread{

		private Handler h;
		private long time_sum = 0l;
		private long start = 0l;
		
		public void setStart(long s){
			start = s;
		}
		
		public void setHandler(Handler h){
			this.h = h;
		}
		
		public void run() {
			while(!currentThread().isInterrupted()){
				time_sum = System.currentTimeMillis() - start;
				
				if(lastTime > 0){
					time_sum += lastTime;
				}
				
				try {
					Thread.sleep(500);
					h.sendEmptyMessage((int)time_sum);
				} catch (InterruptedException e) {
					// An interrupt during sleep saves the elapsed time and sets the interrupt flag
					// again, because catching the exception cleared it, so the loop ends.
					lastTime = time_sum;
					e.printStackTrace();
					currentThread().interrupt();
				}
				
			}
		}
	}
}
