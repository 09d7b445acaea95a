/*
 * Runs the juice-pouring screen, where touching a tap lever fills a bottle and then offers to
 * label, drink or share it. On the first resume initLayout builds the views and lever rotations,
 * and WaitingThread plays a spoken prompt after 500 ms. When that prompt's alert animation ends,
 * the lever becomes touchable. A touch starts a background thread that posts frame messages to two
 * UI handlers, which drive the juice and bottle views. The views and this class report through
 * onAnimationFinish, and the state field records progress so that onResume and onPause know what
 * to restore or stop.
 */
package pl.quanenex.kubus1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.util.Locale;

import pl.quanenex.kubus1.FacebookKubus;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.ShowAlert;
import pl.quanenex.kubus1.drink.DrinkActivity;
import pl.quanenex.kubus1.generator.ChooseLabelActivity;
import pl.quanenex.kubus1.generator.GeneratorActivity;
import pl.quanenex.kubus1.view.AlertView;
import pl.quanenex.kubus1.view.AnimationView;
import pl.quanenex.kubus1.view.BottleAnimationView;
import pl.quanenex.kubus1.view.DialogsCreator;
import pl.quanenex.kubus1.view.JuiceAnimationView;

/**
 * Receives onAnimationFinish callbacks from both animation views and from its own lever and cover
 * animation listeners.
 */
public class Bottle extends Activity implements AnimationView.FinishAnimationListener{

	/**
	 * Ids passed to onAnimationFinish. This class passes LeaverAnimation itself when backRote
	 * starts and BottleCoverAnimation when the cover animation ends; the other two are only
	 * compared there.
	 */
	static final public int LiquidAnimation = 10;
	static final public int BottleAnimation = 11;
	static final public int LeaverAnimation = 12;
	static final public int BottleCoverAnimation =13;
	
	/**
	 * Both the generator alert and the label button use REQ_LABEL_ACTIVITY, so onActivityResult
	 * handles their results alike. Any other code, including REQ_DRINGING_ACTIVITY, is forwarded
	 * to facebookKubus.
	 */
	private static final int REQ_LABEL_ACTIVITY = 112;
	private static final int REQ_DRINGING_ACTIVITY = 113;
	// identyfikatory kolejnych stanow
	private static final int STATE_BOTTLE_INFORMATIONAL = 1;
	/**
	 * The state starts at 0 and moves to CAN_FILL when the prompt alert ends. The pouring thread
	 * then sets FILLING, onAnimationFinish sets FULL once all three flags are true, and the
	 * closing animation listener sets SHARE_VIEW.
	 */
	private static final int STATE_BOTTLE_CAN_FILL = 2;
	private static final int STATE_BOTTLE_FILLING = 3;
	private static final int STATE_BOTTLE_FULL = 4;
	private static final int STATE_SHARE_VIEW = 5;

	
	/**
	 * These are static and not final, so values overwritten by CheckIfBottleAnimationNeedFix stay
	 * in effect for later instances of this activity in the same process.
	 */
	private static int LiquidInBottleDelay = 800;
	private static int LiquidSoundDelay = 600; // for sound when juce is added
	/**
	 * Fraction of screen width used as the lever's left margin; at 1080 px wide, 0.24 gives 259
	 * px.
	 */
	private static float LeaverXinterval= 0.24f;
	
	/**
	 * Recreated on each first lever touch, and interrupted by onPause or once the liquid and
	 * bottle animations both finish.
	 */
	private Thread animationThreadOfBottle;
	private BottleAnimationView bottleView;
	private JuiceAnimationView juiceAnimationView;
	private ImageView imageOfLeaver;
	/**
	 * Created on the UI thread in setHandler, so handleMessage runs there and the background
	 * thread can advance the views without touching them directly.
	 */
	private Handler drawFrame;
	private Handler drawFrameLiquid;
	
	private RotateAnimation animationRote;
	private RotateAnimation backRote;
	
	private int heightOfView;
	private int widthOfView;
	
	/**
	 * Written from both the pouring thread and the UI thread; it blocks a new pour while the
	 * thread loop runs.
	 */
	boolean animationStart = false;
	private int state = 0;
	
	/**
	 * These flags are only ever set to true, inside onAnimationFinish; FULL is reached when all
	 * three are set.
	 */
	private boolean LiquidAnimationFinish = false;
	private boolean BottleAnimationFinish = false;
	private boolean LeaverAnimationFinish = false;
	
	// sounds
	private SparseBooleanArray sounds_loaded = new SparseBooleanArray();
	private int soundAlertId;
	private int soundClickId;
	private int soundTapOpenId;
	private SoundPool soundPool;	
	
	private String lang = "";
	/* Facebook*/
	private FacebookKubus facebookKubus = new FacebookKubus();
	/**
	 * Set just before opening another screen of the app so that onPause leaves the background
	 * music playing; onActivityResult clears it.
	 */
	private boolean dontPause = false;
	/**
	 * Stops a second touch from starting another pour; onResume clears it when a pour was cut off
	 * by a pause.
	 */
	private boolean LeaverClickedFirstTime = false;
	/**
	 * One closing animation is started on two views and shares a single listener. This flag lets
	 * the first end callback start the cover and share animations, while any later one sets
	 * STATE_SHARE_VIEW.
	 */
	private boolean closingViewAnimationEnded = false;
	
	private DialogsCreator facebookDialog =null;
	
	/**
	 * Makes the OK fade-in hint start only once, even though setListenerForOkButton runs again
	 * after the cover callback.
	 */
	private boolean initialized = false;
	
	
	/**
	 * Message contents are ignored, so each empty message advances exactly one frame and requests
	 * a redraw.
	 */
	private void setHandler(){
		drawFrame = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				juiceAnimationView.NextFrame();
				juiceAnimationView.invalidate();
			}
			
		};
		drawFrameLiquid = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				bottleView.nextFrameOfAddFluid();
				bottleView.invalidate(); 
			}
			
		};
	}
	
	@Override
	protected void onDestroy() {
		soundPool.release();
		cleanOnExit();
		super.onDestroy();
	}
	
	private void cleanOnExit() {
		// Releases drawables held by the whole root layout of this screen.
		KubusApp.unbindDrawables(findViewById(R.id.main_bottle_layout));
	}

	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_bottle_layout);
		// Two-letter language code used to choose localized voice clips: lt, lv and cs have their
		// own clips, and every other language uses the default.
		lang = Locale.getDefault().getLanguage();
		preperSounds();
		// A state of 0 tells onResume that the layout has not been built yet.
		state = 0;
    	
	}
	
	// laduje dzwieki do soundpool
	private void preperSounds() {
		// Allows up to 10 simultaneous streams on the music stream type.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				sounds_loaded.append(sampleId, true);
			}
		});
		
		soundAlertId =  soundPool.load(this, R.raw.alert, 1);
		soundClickId =  soundPool.load(this, R.raw.click, 1);
		soundTapOpenId = soundPool.load(this, R.raw.tap_open, 1);
	}
	
	/**
	 * Plays a sound once, with no looping.
	 */
	private void playSound(int sound_id){
		playSound(sound_id, false);
	}
	
	// odtwarza wybrany dzwiek
	private int playSound(int sound_id, boolean loop){
		
		// znajdz poziom glosnosci na ktorym odtwarzana jest muzyka
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Scales effects to the music volume: a level of 6 out of 15 gives 0.4 on both channels.
		// Both values are floats, so the division is not truncated.
		float actual_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = actual_volume / max_volume;
		
		
		// A loop of -1 repeats endlessly and 0 plays once; -1 is returned without playing when the
		// sample has not finished loading.
		if(sounds_loaded.get(sound_id, false)){
			if(loop)
				return soundPool.play(sound_id, volume, volume, 1, -1, 1f);
			else
				return soundPool.play(sound_id, volume, volume, 1, 0, 1f);
		}
		else
			return -1;
	}
	@Override
	protected void onStart() {
		// Analytics sessions follow the activity's visible lifetime.
		FlurryAgent.onStartSession(this);
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	/**
	 * Matches the exact screen density. At 2.0 the lever moves to 0.27 of the width (194 px on a
	 * 720 px screen), delays shorten and the juice speed is set to 30. At 1.0 only the delays and
	 * speed (12) change, and 1.5 or any other density keeps the defaults. It needs
	 * juiceAnimationView, imageOfLeaver and widthOfView, so it must run after initLayout.
	 */
	private void CheckIfBottleAnimationNeedFix(){
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density =  getResources().getDisplayMetrics().density;
			//setge pozycji wajchy
		if( density == 2.0f ){
    		LeaverXinterval = 0.27f;
    		LiquidInBottleDelay  = 600;
    		LiquidSoundDelay  = 450;
    		juiceAnimationView.adujstMovingSpeed(30);
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageOfLeaver.getLayoutParams();
    		 params.setMargins((int)(widthOfView * LeaverXinterval), (int)(heightOfView* 0.05), 0, 0);
    	}else
    	if( density == 1.5f ){
    	
    	}else
		if( density == 1.0f ){
			LiquidInBottleDelay  = 550;
    		LiquidSoundDelay  = 400;
    		juiceAnimationView.adujstMovingSpeed(12);
		}
	}
	
	@Override
	protected void onResume() {
		// The first resume builds the layout. In FILLING, onPause has interrupted the pouring
		// thread, so both views are reset and the lever is re-armed for a fresh pour.
		if(state == 0)
		{
			initLayout();
			CheckIfBottleAnimationNeedFix();
		}
		else if(state == STATE_BOTTLE_FILLING){
			LeaverClickedFirstTime = false;
	    	animationStart = false; 
			findViewById(R.id.ok_button).setEnabled(false);
			bottleView.resetAnimation();
	    	juiceAnimationView.resetAnimation();
			setWajchaOnClick();
			setAnimationsListeners();
		}
		// In STATE_BOTTLE_INFORMATIONAL background music is not resumed.
		if(KubusApp.backgroundPlayer != null && state != STATE_BOTTLE_INFORMATIONAL)
			MediaPlay.resumeSound(KubusApp.backgroundPlayer);
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Interrupting the thread stops frame messages while the screen is not visible.
		if((state == STATE_BOTTLE_CAN_FILL || state == STATE_BOTTLE_FILLING) && animationThreadOfBottle!=null)
			animationThreadOfBottle.interrupt();
		
		// Music keeps playing only when this screen opened another screen of the app.
		if(KubusApp.backgroundPlayer !=null && !dontPause)
			MediaPlay.pauseSound(KubusApp.backgroundPlayer);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops and drops the shared player so that no later screen resumes it.
		if(KubusApp.backgroundPlayer != null)
			MediaPlay.stopSound(KubusApp.backgroundPlayer);
		KubusApp.backgroundPlayer = null;
	}
	
	/**
	 * The order of steps matters: the views are reset before the screen is measured, and the size
	 * is needed for the margins. The handlers must exist before any pouring thread posts to them.
	 * The lever rotates between 0 and -45 degrees around a point at 90% of its width and 50% of
	 * its height, over 500 ms with an anticipate-overshoot curve.
	 */
	private void initLayout() {
		
		bottleView = ((BottleAnimationView)(findViewById(R.id.buttle_animation)));
		bottleView.setOnFinishListener(this);
		bottleView.setMaskColor(KubusApp.choosenColor);
		
		juiceAnimationView =((JuiceAnimationView)(findViewById(R.id.kurek_animation)));
		juiceAnimationView.setOnFinishListener(this);
		juiceAnimationView.setColorMask(KubusApp.choosenColor);
				
		bottleView.resetAnimation();
		juiceAnimationView.resetAnimation();
		findViewById(R.id.ok_button).setEnabled(false);
		// Until this runs, widthOfView and heightOfView are 0, and the margins below would be 0.
		setSizeOfDisplay();
		setHandler();
		imageOfLeaver = (ImageView)findViewById(R.id.wajcha);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageOfLeaver.getLayoutParams();
		// On a 480x800 screen this gives a left margin of 115 px and a top margin of 40 px.
		params.setMargins((int)(widthOfView * LeaverXinterval), (int)(heightOfView* 0.05), 0, 0);
		imageOfLeaver.setLayoutParams(params);
		//obrocenie
		animationRote = new RotateAnimation(0.0f,-45,Animation.RELATIVE_TO_SELF,0.9f, Animation.RELATIVE_TO_SELF,0.5f);
		backRote = new RotateAnimation(-45,0,Animation.RELATIVE_TO_SELF,0.9f, Animation.RELATIVE_TO_SELF,0.5f);
		//włączenie interpolatora do animacji
		backRote.setInterpolator(new AnticipateOvershootInterpolator());
		backRote.setDuration(500);
		
		animationRote.setInterpolator(new AnticipateOvershootInterpolator());
		animationRote.setDuration(500);
		// set text on button
		Typeface tf = Typeface.createFromAsset(getAssets(), "segoeprb.ttf");
		
	    TextView tv = (TextView)findViewById(R.id.fb_button_tv);
	    tv.setTypeface(tf);
	    
	    TextView tv2 = (TextView)findViewById(R.id.restart_button_tv);
	    tv2.setTypeface(tf);
		
		setShareButtonsListener();
		// Waits 500 ms off the UI thread, then plays the pouring prompt and shows the first alert.
		WaitingThread thrAlert = new WaitingThread(500, findViewById(R.id.alert_view_bottle));
		thrAlert.execute();
		
	}

	/**
	 * The restart button replaces this screen with Blender. The Facebook button creates its dialog
	 * on the first click and reuses it afterwards.
	 */
	private void setShareButtonsListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.restart_button){
					playSound(soundClickId);
					Intent startBlender = new Intent(Bottle.this, Blender.class);
					startBlender.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					// Keeps the music playing across the switch to Blender, since onPause will run
					// before finish.
					dontPause = true;				
					startActivity(startBlender);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					finish();
				}else 
				if(v.getId() == R.id.facebook_button){
					playSound(soundClickId);
					FlurryAgent.logEvent("FB-share");
					Tracker easyTracker = EasyTracker.getInstance(Bottle.this); 
					easyTracker.set("&cd", "LabelEditor-enter");
					easyTracker.send(MapBuilder.createAppView().build());
					if (facebookDialog == null)
						facebookDialog = new DialogsCreator(Bottle.this, facebookKubus);
					facebookDialog.createFacebookDialog(Bottle.this).show();
				}
			}
		};
		findViewById(R.id.restart_button).setOnClickListener(listener);
		findViewById(R.id.facebook_button).setOnClickListener(listener);
		
	}
	
	/**
	 * Wired only after the bottle cover animation ends; both alerts open another screen for a
	 * result and keep the music running.
	 */
	private void setDrinkViewListener() {
		
		View drinkAlertView = findViewById(R.id.drink_alert_view);
		TextView generatorAlertView = (TextView) findViewById(R.id.generator_alert_view);
		
		
		drinkAlertView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						playSound(soundClickId);
						Intent intent = new Intent(Bottle.this,
								DrinkActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						dontPause = true;
						startActivityForResult(intent,
								REQ_DRINGING_ACTIVITY);
						System.gc();
					}
				});		
		// A multiplier of 0.8 packs the alert's text lines closer together.
		generatorAlertView
				.setLineSpacing(0.0f, 0.8f);

		generatorAlertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(soundClickId);

				dontPause = true;
				Intent intent = new Intent(Bottle.this,
						GeneratorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivityForResult(intent, REQ_LABEL_ACTIVITY);
			}

		});
	}
	
	
	
	/**
	 * Called right after the lever rotation is started. The animation begins on the next drawn
	 * frame, so its start callback still reaches this listener.
	 */
	private void setAnimationsListeners(){
		animationRote.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				playSound(soundTapOpenId);
				MediaPlay.PlaySound(Bottle.this, R.raw.pouring, LiquidSoundDelay);
				// backRote waits 2000 ms before moving the lever back. Fill-after is false while
				// opening and true at the end, so the lever holds its rotated pose until backRote
				// takes over.
				backRote.setStartOffset(2000);
				animationRote.setFillAfter(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				animationRote.setFillAfter(true);
				imageOfLeaver.setAnimation(backRote);
				
			}
		});
		
		backRote.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				// The start of the return rotation counts as the lever's part finishing.
				onAnimationFinish(LeaverAnimation);
				MediaPlay.PlaySound(Bottle.this, R.raw.tap_close, 1800);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
		
	}
	
	
	/**
	 * Stores the full display size in pixels, which initLayout and CheckIfBottleAnimationNeedFix
	 * use for lever margins.
	 */
	public void setSizeOfDisplay(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		heightOfView = metrics.heightPixels;
		widthOfView = metrics.widthPixels;
	}
	
	
	/**
	 * Each roughly 20 ms tick posts a juice frame. Once LiquidInBottleDelay has passed since
	 * start, each tick also posts a bottle-fill frame; with 800 ms, about the first 40 ticks are
	 * juice only. lastUpdate starts at -1 so that the first tick posts at once. Sleep clears the
	 * interrupt flag when interrupted, so the catch sets it again to end the loop.
	 */
	public Thread getAnimationThread(){
		Thread animationThread = new Thread(new Runnable(){

				long lastUpdate = -1, timeStart=-1;
				public void run() {
					animationStart = true;
					state = STATE_BOTTLE_FILLING;	
					timeStart = System.currentTimeMillis();
					while(!Thread.currentThread().isInterrupted()){
						long curTime = System.currentTimeMillis();
						if(curTime - lastUpdate > 20){
							lastUpdate = curTime;
							drawFrame.sendEmptyMessage(0);
							if (curTime - timeStart > LiquidInBottleDelay) {
								drawFrameLiquid.sendEmptyMessage(0);
							}
						}
						try{
							Thread.sleep(20);
						}catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							e.printStackTrace();
						}
					}
			
				}
		});
		return animationThread;
		
	}

	
	@Override
	public void onAnimationFinish(int AnimationNumer) {
		if(AnimationNumer == LiquidAnimation)
			LiquidAnimationFinish = true;
		if(AnimationNumer == BottleAnimation)
			BottleAnimationFinish = true;
		if(AnimationNumer == LeaverAnimation)
			LeaverAnimationFinish = true;
		if(LiquidAnimationFinish && BottleAnimationFinish){
			animationStart = false;
			animationThreadOfBottle.interrupt();
		}
		if(AnimationNumer == BottleCoverAnimation ){
			playSound(soundAlertId);
			if(lang.equals("lt"))
				MediaPlay.PlaySound( Bottle.this, R.raw.brawo_masz_swoj_kubusiowy_sok_sprobuj_lt);
			else if(lang.equals("lv"))
				MediaPlay.PlaySound( Bottle.this, R.raw.brawo_masz_swoj_kubusiowy_sok_sprobuj_lv);
			else if(lang.equals("cs"))
				MediaPlay.PlaySound( Bottle.this, R.raw.brawo_masz_swoj_kubusiowy_sok_sprobuj_cs);
			else
				MediaPlay.PlaySound( Bottle.this, R.raw.brawo_masz_swoj_kubusiowy_sok_sprobuj);
			
			ShowAlert thrAlert = new ShowAlert(getResources().getString(R.string.create_label), findViewById(R.id.generator_alert_view), 3000, false);
			thrAlert.execute();
			
			thrAlert = new ShowAlert(getResources().getString(R.string.drink), findViewById(R.id.drink_alert_view), 3000, false);
			thrAlert.execute();
			
			setDrinkViewListener();
		}
		if(LiquidAnimationFinish && BottleAnimationFinish && LeaverAnimationFinish){
			state = STATE_BOTTLE_FULL;
			imageOfLeaver.setOnTouchListener(null);
			findViewById(R.id.ok_button).setEnabled(true);
			setListenerForOkButton();
		}
	}
	
	/**
	 * The touch listener returns false, so the click is still delivered after the fade-in hint is
	 * hidden.
	 */
	private void setListenerForOkButton(){
		ImageView okButton = (ImageView) this.findViewById(R.id.ok_button);
		if (!initialized) {
			startFadeInOKAnimation();
			initialized = true;
		}
		okButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopFadeInOKAnimation();
				return false;
			}
		});
		
		okButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playSound(soundClickId);
				setCloseViewAnimation();
			}
		});
		
		
	}
	
	private void startFadeInOKAnimation() {
		ImageView view = (ImageView) this.findViewById(R.id.ok_button_fadeIn);
		view.setVisibility(View.VISIBLE);
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		view.startAnimation(fadeIn);
	}

	/**
	 * Clears the hint's animation both ways so that it cannot replay.
	 */
	private void stopFadeInOKAnimation() {
		ImageView view = (ImageView) this.findViewById(R.id.ok_button_fadeIn);
		view.setVisibility(View.INVISIBLE);
		view.setAnimation(null);
		view.clearAnimation();
	}
	
	/**
	 * The tap image and the lever play the same closing animation. The OK button slides right
	 * after a 200 ms offset, and when it ends OK is hidden and the label and home buttons slide
	 * in. pushRightInAnimation is final because the listener uses it.
	 */
	private void setCloseViewAnimation(){
		View view1 = findViewById(R.id.kurek_image);
		View view2 = findViewById(R.id.wajcha);
		
		Animation closeCoverAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		final Animation pushRightInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		Animation closingViewsAnimation = AnimationUtils.loadAnimation(this, R.anim.close_cover_animation);
		setClosingViewsAnimationListener(closingViewsAnimation);
		closingViewsAnimation.setDuration(500);
		
		closeCoverAnimation.setDuration(500);
		closeCoverAnimation.setStartOffset(200);
		closeCoverAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				MediaPlay.PlaySound( Bottle.this, R.raw.applause,500);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				findViewById(R.id.ok_button).setVisibility(View.INVISIBLE);
				setLabelButton(pushRightInAnimation);
				setHomeButton();
			}
		});
		
		view1.startAnimation(closingViewsAnimation);
		view2.startAnimation(closingViewsAnimation);
		findViewById(R.id.ok_button).startAnimation(closeCoverAnimation);
	}
	
	
	/**
	 * Shows the label list button; its result returns under REQ_LABEL_ACTIVITY and is drawn on the
	 * bottle.
	 */
	private void setLabelButton(Animation animation){
		ImageView labelbutton = (ImageView)findViewById(R.id.label_list_button);
		labelbutton.setVisibility(View.VISIBLE);
		labelbutton.startAnimation(animation);
		labelbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent startLabel = new Intent(Bottle.this, ChooseLabelActivity.class);
				dontPause = true;
				startLabel.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivityForResult(startLabel, REQ_LABEL_ACTIVITY);
				System.gc();
			}
		});
		
	}
	/**
	 * Home ends the session: it stops and drops the shared music player, then closes this screen.
	 */
	private void setHomeButton(){
		Animation showHomeButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in_fast);
		final ImageView homebutton = (ImageView)findViewById(R.id.home_button);
		homebutton.setVisibility(View.VISIBLE);
		homebutton.startAnimation(showHomeButtonAnimation);
		homebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playSound(soundClickId);
				if(KubusApp.backgroundPlayer != null)
					MediaPlay.stopSound(KubusApp.backgroundPlayer);
				KubusApp.backgroundPlayer = null;
				finish();
			}
		});
	}
	
	private void setClosingViewsAnimationListener( Animation animation){
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				if (!closingViewAnimationEnded) {
					setBottleCoverAnimation();
					setShareViewsAnimation();
					closingViewAnimationEnded = true;
				}else{
					state = STATE_SHARE_VIEW;
				}
			}
		});
	}
	
	
	/**
	 * The cover is made visible before animating over 1 s; its end reports BottleCoverAnimation,
	 * which triggers the voice and the alerts.
	 */
	private void setBottleCoverAnimation(){
		View view1 = findViewById(R.id.cover_bottle);
		view1.setVisibility(View.VISIBLE);
		Animation coverAnimation = AnimationUtils.loadAnimation(this, R.anim.cover_animation);
		coverAnimation.setDuration(1000);
		coverAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				onAnimationFinish(BottleCoverAnimation);
				
			}
		});
		
		view1.startAnimation(coverAnimation);
	}
	
	/**
	 * Reveals the restart and Facebook controls with a 1 s animation.
	 */
	private void setShareViewsAnimation(){
		View view1 = findViewById(R.id.share_views);
		view1.setVisibility(View.VISIBLE);
		Animation shareAnimation = AnimationUtils.loadAnimation(this, R.anim.cover_animation2);
		shareAnimation.setDuration(1000);
		view1.startAnimation(shareAnimation);
	}
	
	
	/**
	 * Only ACTION_DOWN starts a pour. Returning true consumes every event, so later events of the
	 * gesture keep coming to this listener.
	 */
	private void setWajchaOnClick(){
		//Ustawienie wyjazdy animacji nalewania
				imageOfLeaver.setOnTouchListener( new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							
							if(!animationStart && !LeaverClickedFirstTime)
							{
								LeaverClickedFirstTime = true;
								imageOfLeaver.setAnimation(animationRote);
								imageOfLeaver.startAnimation(animationRote);
								animationThreadOfBottle = getAnimationThread();
								animationThreadOfBottle.start();
								setAnimationsListeners();
							}
							break;
						case MotionEvent.ACTION_UP:
							break;
						}
						return true;
					}
				});
	}
	
	// tworzy listener dla animacji która pojawia sie po wyjechaniu komunikatu
	private Animation.AnimationListener createAfterInformationAnimationListener() {
		return new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation anim) {
			}
			
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			
			@Override
			public void onAnimationEnd(Animation anim) {
				// Filling is possible only after the prompt alert has finished.
				state = STATE_BOTTLE_CAN_FILL;
				setWajchaOnClick();
			}
		};
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        
		if (requestCode ==  REQ_LABEL_ACTIVITY) {
          if (resultCode == Activity.RESULT_OK){
        	try{
	            String path = data.getStringExtra("path");
	            File file = new File(path);
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inSampleSize = 2;
	            Bitmap bitmap = BitmapFactory.decodeFile(
	                    file.toString(), options);
	            bottleView.drawLabelOnBottle(bitmap);
	            facebookKubus.setLabelBitmap(bitmap);
        	}catch (Exception e) {
				Toast.makeText(Bottle.this, getString(R.string.sending_error),Toast.LENGTH_SHORT).show();
			}
          }
		} else {
			facebookKubus.onActivityResult(requestCode, resultCode, data);
		}
		
		// Cleared after any result, so the next pause stops the music again.
		dontPause = false; 
	}

	/**
	 * Sleeps for the given number of milliseconds in the background, then, on the UI thread, plays
	 * the alert and the localized pouring prompt. It shows the alert with a listener that moves
	 * the screen to CAN_FILL. The view passed in must be an AlertView.
	 */
	private class WaitingThread extends AsyncTask<Void, Void, Void>{

		int time;
		AlertView alertView = null;
		
		public WaitingThread(int time, View view) {
			this.time = time;
			alertView = (AlertView) view;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				Thread.sleep(time);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			playSound(soundAlertId);
			if(lang.equals("lt"))
				MediaPlay.PlaySound( Bottle.this, R.raw.nalej_sok_do_butelki_lt);
			else
				if(lang.equals("lv"))
					MediaPlay.PlaySound( Bottle.this, R.raw.nalej_sok_do_butelki_lv);
				else
					if(lang.equals("cs"))
					MediaPlay.PlaySound( Bottle.this, R.raw.nalej_sok_do_butelki_cs);
					else
					MediaPlay.PlaySound( Bottle.this, R.raw.nalej_sok_do_butelki);
			ShowAlert thrAlert = new ShowAlert(getResources().getString(R.string.pour_juice_into_bottle), alertView, 3000, null, createAfterInformationAnimationListener());
			thrAlert.execute();
		}
		
	}
}
