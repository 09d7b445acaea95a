/*
 * Runs the juice-mixing screen, where the user drags fruit from a scrollable shelf into a blender
 * target, confirms with the OK button and then shakes the device to mix. A drag callback
 * (onAllOccupied) arms the OK button, and its click turns on accelerometer handling. From then on,
 * strong shakes raise procent. A background thread posts messages every ~50 ms to
 * BlenderProgressHandler, which moves procentToAdd one step toward procent and redraws the
 * progress bar and blender mask. When procent has reached 50, onAnimationFinish re-arms OK to open
 * the Bottle activity. Sounds load into a SoundPool off the UI thread, and playback is skipped for
 * any sample whose load has not completed.
 */
package pl.quanenex.kubus1.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.Locale;

import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.ShowAlert;
import pl.quanenex.kubus1.dragdrop.DragController;
import pl.quanenex.kubus1.dragdrop.DragLayer;
import pl.quanenex.kubus1.dragdrop.DragSource;
import pl.quanenex.kubus1.dragdrop.FruitMultiTarget;
import pl.quanenex.kubus1.dragdrop.FruitSource;
import pl.quanenex.kubus1.dragdrop.Fruits;
import pl.quanenex.kubus1.dragdrop.SourceOccupyListener;
import pl.quanenex.kubus1.view.AlertView;
import pl.quanenex.kubus1.view.AnimationView;
import pl.quanenex.kubus1.view.BlendAnimationView;
import pl.quanenex.kubus1.view.NewScrollView;

/**
 * Acts as the listener for shelf and blender touches, drag-occupation events, accelerometer events
 * and blend-animation completion, so all of these callbacks share the state field and the static
 * flags below.
 */
public class Blender extends Activity implements OnTouchListener, DragController.OccupationListener, SensorEventListener,
		AnimationView.FinishAnimationListener, SourceOccupyListener {

	/**
	 * The numeric order of these states matters: onTouch ignores touches when state >=
	 * STATE_MIXING. STATE_FINISHED_BLENDING is never stored in state; it is only passed as the
	 * animation id to onAnimationFinish.
	 */
	public static final int STATE_INFORMATIONAL = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_TARGET_OCCUPIED = 2;
	public static final int STATE_MIXING = 3;
	public static final int STATE_FINISHED_BLENDING = 7;

	private int state = STATE_INFORMATIONAL;
	private LinearLayout imageHolder;
	/**
	 * Tracked by adding or subtracting each arrow click's scroll step, not read back from the
	 * scroll view.
	 */
	protected int scrolledTo = 0; // How many pixels are scrolled to right
	private HorizontalScrollView scroll;
	private DragController mDragController; // Object that handles a drag-drop
											// sequence
	private DragLayer mDragLayer; // The ViewGroup that supports drag-drop.
	private FruitMultiTarget blender;

	private SoundPool soundPool;
	private int soundAlertId;
	private int soundClickId;
	private int soundErrorId;
	private int soundBlendLoopId;
	private int soundBlendStartId;
	private int soundBlendStopId;
	private long blendStartSoundDuration;
	private int soundPotrzasnijId;
	private int soundGotowyId;
	/**
	 * Holds the SoundPool stream id of the running blend loop, or -1 when no loop is playing;
	 * stopBlenderSound and StartBlenderSound both check it.
	 */
	private int loopPlaying = -1;
	/**
	 * Keyed by SoundPool sample id and filled by the load-complete listener; playSound plays only
	 * ids marked true here.
	 */
	private SparseBooleanArray soundsLoaded = new SparseBooleanArray();

	private SensorManager sensorMgr;

	private float last_x;
	private float last_y;
	private float last_z;
	private long lastEventTime = -1;

	/**
	 * Compared against the scaled acceleration change computed in onSensorChanged.
	 */
	private static final int SHAKE_THRESHOLD = 200;

	private long last_strong_shake;
	/**
	 * Static, so the count survives between instances; onResume resets it to 0.
	 */
	private static int firstshakeCount = 0;
	private static final int STARTING_SHAKE_COUNT = 2;

	private boolean startRightArrowAnimation = false;
	private boolean firstTimeStarted = false;

	/**
	 * Set when the shake prompt appears; shakes only count once 2000 ms have passed since then.
	 */
	private long timeStart = -1;
	private float x, y, z;

	/**
	 * Static and shared across instances: set true by the first OK click after filling the
	 * blender, and set false when blending finishes or on back while the progress bar is visible.
	 */
	private static boolean sensorEventsEnabled = false;

	private static boolean hideFruit = false;

	/**
	 * Set just before finishing toward the Bottle screen, so that onPause leaves the background
	 * music running.
	 */
	private boolean dontPause = false;

	/**
	 * Ensures the finished-blending OK listener is installed only once, even if the finish
	 * callback fires repeatedly.
	 */
	private static boolean nextActButtonActive = false;
	private int soundWystarczyId;

	private String lang = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.z_blender_layout);

		state = STATE_INFORMATIONAL;
		lang = Locale.getDefault().getLanguage();

		// Must run before addFruitTarget and addFruitsToShelve, because both register views with
		// mDragLayer.
		prepareDragController();
		
		new LoadSoundsAsync().execute();

		addFruitTarget();

		addFruitsToShelve();

		prepareSensorManager();

		setOnClicks();

		playSound(soundAlertId);

		// Touches stay ignored (STATE_INFORMATIONAL) until this 3000 ms alert's animation ends and
		// moves state to STATE_DRAGGING.
		new ShowAlert(getResources().getString(R.string.choose_3_fruits), findViewById(R.id.alert_view), 3000, null,
				new AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						state = STATE_DRAGGING;
					}
				}).execute();
		// Picks the voice prompt by device language; any language other than the three listed gets
		// the default clip.
		if (lang.equals("lt")) {
			MediaPlay.PlaySound(this, R.raw.wybierz_trzy_skladniki_lt);
		}else if(lang.equals("lv")){
			MediaPlay.PlaySound(this, R.raw.wybierz_trzy_skladniki_lv);
		}
		 else if(lang.equals("cs")){
			 MediaPlay.PlaySound(this, R.raw.wybierz_trzy_skladniki_cs);
		 }
		else {
			MediaPlay.PlaySound(this, R.raw.wybierz_trzy_skladniki);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens the analytics session that onStop closes with onEndSession.
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent("Mixer-enter");
	}

	/**
	 * Runs on LoadSoundsAsync's background thread, so the sound id fields are assigned there;
	 * until each load completes, playSound silently does nothing for that id.
	 */
	private void prepareSounds() {
		// Allows up to 10 simultaneous streams on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		// remember which samples are ready to be played
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundsLoaded.append(sampleId, true);
			}
		});
		soundAlertId = soundPool.load(this, R.raw.alert, 1);
		soundClickId = soundPool.load(this, R.raw.click, 1);
		soundErrorId = soundPool.load(this, R.raw.error, 1);

		soundBlendStopId = soundPool.load(this, R.raw.blend_stop, 1);
		soundBlendLoopId = soundPool.load(this, R.raw.blend_loop2, 1);
		soundBlendStartId = soundPool.load(this, R.raw.blend_start, 1);

		// Measured with a temporary MediaPlayer in milliseconds, so StartBlenderSound can wait
		// exactly this long before starting the loop.
		blendStartSoundDuration = getSoundDuration(R.raw.blend_start);

		if (lang.equals("lt")) {
			soundPotrzasnijId = soundPool.load(this, R.raw.potrzasnij_lt, 1);
			soundGotowyId = soundPool.load(this, R.raw.twoj_sok_jest_gotowy_lt, 1);
			soundWystarczyId = soundPool.load(this, R.raw.juz_wystarczy_mozesz_miksowac_lt, 1);
		}else if (lang.equals("lv")) {
			soundPotrzasnijId = soundPool.load(this, R.raw.potrzasnij_lv, 1);
			soundGotowyId = soundPool.load(this, R.raw.twoj_sok_jest_gotowy_lv, 1);
			soundWystarczyId = soundPool.load(this, R.raw.juz_wystarczy_mozesz_miksowac_lv, 1);
		}
		else if (lang.endsWith("cs")){
			soundPotrzasnijId = soundPool.load(this, R.raw.potrzasnij_cs, 1);
			soundGotowyId = soundPool.load(this, R.raw.twoj_sok_jest_gotowy_cs, 1);
			soundWystarczyId = soundPool.load(this, R.raw.juz_wystarczy_mozesz_miksowac_cs, 1);
		}
		else {
			soundPotrzasnijId = soundPool.load(this, R.raw.potrzasnij, 1);
			soundGotowyId = soundPool.load(this, R.raw.twoj_sok_jest_gotowy, 1);
			soundWystarczyId = soundPool.load(this, R.raw.juz_wystarczy_mozesz_miksowac, 1);
		}

	}

	private void playSound(int sound_id) {
		playSound(sound_id, false);
	}

	/**
	 * Scales volume to the current music level, e.g. level 5 of max 15 gives 0.33 on both
	 * channels. A loop value of -1 makes SoundPool repeat forever, and 0 plays once. Returns the
	 * stream id, or -1 if the sample is not yet loaded.
	 */
	private int playSound(int sound_id, boolean loop) {
		AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;
		if (soundsLoaded.get(sound_id, false)) {

			if (loop)
				return soundPool.play(sound_id, volume, volume, 1, -1, 1f);
			else {
				return soundPool.play(sound_id, volume, volume, 1, 0, 1f);
			}
		}
		return -1;
	}

	/**
	 * Expects a stream id returned by play, such as loopPlaying, not a sample id.
	 */
	private void stopSound(int sound_id) {
		soundPool.stop(sound_id);
	}

	private long getSoundDuration(int raw_id) {
		MediaPlayer mp = MediaPlayer.create(this, raw_id);
		int duration = mp.getDuration();
		mp.release();
		return duration;
	}

	private void cleanOnExit() {
		KubusApp.unbindDrawables(findViewById(R.id.main_blander_layout));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters the accelerometer listener, which was registered once in
		// prepareSensorManager, so events stop reaching this instance.
		sensorMgr.unregisterListener(this);
		sensorMgr = null;
		
		soundPool.autoPause();
		soundPool.release();
		soundPool = null;
		
		cleanOnExit();

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Interrupts the progress thread so it stops posting messages; onResume creates a new one.
		if (checkingThread != null) {
			checkingThread.interrupt();
			checkingThread = null;
		}
		delayProgressBarThread.interrupt();
		delayProgressBarThread = null;
		
		// Background music is paused unless the user is moving on to the Bottle screen.
		if (KubusApp.backgroundPlayer != null && !dontPause) {
			MediaPlay.pauseSound(KubusApp.backgroundPlayer);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	
		if (mediaPlayloop!= null && mediaPlayloop.isLooping()){
			mediaPlayloop.setLooping(false);
			mediaPlayloop.stop();
			mediaPlayloop = null;
		}
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Creates the shared background player on first use, otherwise resumes it.
		if (KubusApp.backgroundPlayer == null) {
			KubusApp.backgroundPlayer = MediaPlay.CreateBackgroundSound(this, R.raw.background);
		} else {
			MediaPlay.resumeSound(KubusApp.backgroundPlayer);
		}
		delayProgressBarThread = delayProgressBar();
		// Starts the new progress thread only if mixing had already been enabled before the pause.
		if (sensorEventsEnabled)
			delayProgressBarThread.start();
		// Clears the static flags because they outlive an instance and would otherwise carry over
		// from an earlier mixing session.
		hideFruit = false;
		firstshakeCount = 0;
		nextActButtonActive = false;
		
	}

	@Override
	public void onBackPressed() {
		// Back is ignored once state is STATE_MIXING. Nothing shown moves state out of
		// STATE_MIXING, so this also covers the time after blending has finished.
		if (state != STATE_MIXING) {
			MediaPlay.stopSound(KubusApp.backgroundPlayer);
			KubusApp.backgroundPlayer = null;
			if(findViewById(R.id.progress_rl).getVisibility() == View.VISIBLE)
				sensorEventsEnabled  = false;
			super.onBackPressed();
		}

	}

	private void prepareSensorManager() {
		BlendAnimationView bv;
		bv = (BlendAnimationView) findViewById(R.id.blender_view);
		bv.setOnFinishListener(this);
		// Registers only once, because the field is null on first call.
		if (sensorMgr == null) {
			sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Wires the drag controller both ways: the layer forwards touches to the controller, and the
	 * controller reports drags to the layer and occupation changes to this activity.
	 */
	private void prepareDragController() {
		((NewScrollView) findViewById(R.id.fruit_holder_scroll)).setScrollingEnabled(false);
		// Initialize the drag controller.
		mDragController = new DragController(this);

		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mDragLayer.setDragController(mDragController);

		mDragController.setDragListener(mDragLayer);
		mDragController.setOccupyListener(this);

	}

	/**
	 * The blender gets this activity's touch listener so that pressing it starts dragging a fruit
	 * back out (see onTouch).
	 */
	private void addFruitTarget() {
		blender = (FruitMultiTarget) findViewById(R.id.blender);
		blender.setOnTouchListener(this);
		blender.setSourceOccupyListener(this);
		mDragLayer.addGoalFruitTarget(blender);
	}

	/**
	 * Fills each shelf element with two fruits, e.g. five fruits give pairs (0,1), (2,3) and
	 * (4,-1), with the last slot left empty.
	 */
	private void addFruitsToShelve() {

		imageHolder = (LinearLayout) findViewById(R.id.fruit_holder);
		scroll = (HorizontalScrollView) findViewById(R.id.fruit_holder_scroll);
		for (int i = 0; i < Fruits.getFruitsTableLength(); i += 2) {
			if (i + 1 < Fruits.getFruitsTableLength()) {
				// if two exists
				addFruitSource(Fruits.getFruitFromFruitTable(i).resIdentifer,
						Fruits.getFruitFromFruitTable(i + 1).resIdentifer);
			} else {
				// if only one
				addFruitSource(Fruits.getFruitFromFruitTable(i).resIdentifer, -1);
			}
		}
	}

	/**
	 * A negative resource id leaves that slot without an image, a drag registration or a touch
	 * listener. The element is inflated unattached and then added to the holder.
	 */
	private void addFruitSource(int resourceId1, int resourceId2) {
		LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.shelve_element, imageHolder, false);
		// add data
		FruitSource newView = (FruitSource) ll.findViewById(R.id.slot1);
		if (resourceId1 >= 0) {
			newView.setImageResource(resourceId1);
			newView.setIdentifier(resourceId1);
			mDragLayer.addFruitTarget(newView);
			newView.setOnTouchListener(this);
		}
		newView = (FruitSource) ll.findViewById(R.id.slot2);
		if (resourceId2 >= 0) {
			newView.setImageResource(resourceId2);
			newView.setIdentifier(resourceId2);
			mDragLayer.addFruitTarget(newView);
			newView.setOnTouchListener(this);
		}
		imageHolder.addView(ll);
	}

	private void setOnClicks() {
		// Each click scrolls by the holder width divided by half the fruit count, e.g. width 1200
		// with 10 fruits gives change 5 and a 240 px step.
		OnClickListener listener = new OnClickListener() {
			// how much we want when we smooth scroll
			int change = Fruits.getFruitsTableLength() / 2;

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.arrow_left) {
					playSound(soundClickId);
					scroll.smoothScrollBy(-(imageHolder.getWidth() / change), 0);
					scrolledTo -= imageHolder.getWidth() / change;
				} else if (v.getId() == R.id.arrow_right) {
					playSound(soundClickId);
					scroll.smoothScrollBy((imageHolder.getWidth() / change), 0);
					scrolledTo += imageHolder.getWidth() / change;
				}
				toggleArrows();

				// The first arrow click ends the right-arrow hint, and firstTimeStarted keeps
				// onOccupyChange from showing it again.
				if (startRightArrowAnimation) {
					stopRightArrowFadeInOKAnimation();
					firstTimeStarted = true;
				}
			}
		};

		// The OK button starts disabled; onAllOccupied enables it and replaces this listener.
		findViewById(R.id.arrow_left).setEnabled(false);
		findViewById(R.id.arrow_left).setOnClickListener(listener);
		findViewById(R.id.arrow_right).setOnClickListener(listener);
		findViewById(R.id.ok_button).setOnClickListener(listener);
		findViewById(R.id.ok_button).setEnabled(false);

	}

	// make arrows disabled when there is nothing to scroll
	private void toggleArrows() {
		// The right arrow goes off once the end of the holder is in view; the left one keeps a
		// 100 px margin at the start.
		if ((scrolledTo + scroll.getWidth()) >= imageHolder.getWidth())
			findViewById(R.id.arrow_right).setEnabled(false);
		else
			findViewById(R.id.arrow_right).setEnabled(true);
		// Example: with scrolledTo 240, 240 - 100 >= 0, so the left arrow is enabled.
		if ((scrolledTo - 100) < 0)
			findViewById(R.id.arrow_left).setEnabled(false);
		else
			findViewById(R.id.arrow_left).setEnabled(true);
	}

	/**
	 * Only ACTION_DOWN starts anything. Pressing the blender drags a fruit out, and pressing a
	 * shelf fruit drags it in unless the blender is full, in which case an error sound and a
	 * "that's enough" voice clip play instead.
	 */
	public boolean onTouch(View v, MotionEvent ev) {
		boolean handledHere = false;
		// touches are swallowed while the alert is shown or mixing has started
		if (state == STATE_INFORMATIONAL || state >= STATE_MIXING) {
			return true;
		}
		final int action = ev.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			if (v.getId() == R.id.blender) {
				final int screenX = (int) ev.getX();
				final int screenY = (int) ev.getY();

				handledHere = startDragOut(screenX, screenY);
				// Resets state from STATE_TARGET_OCCUPIED so shelf fruit can be dragged in again
				// after one is removed.
				state = STATE_DRAGGING;
			} else if (state != STATE_TARGET_OCCUPIED) {
				handledHere = startDragIn(v);
			} else {
				playSound(soundErrorId);
				playSound(soundWystarczyId);
			}
		}
		return handledHere;
	}

	/**
	 * Starts drag gesture when a view was pressed.
	 * 
	 * @param v
	 *            view that has been pressed
	 * 
	 * @return always true
	 */
	public boolean startDragIn(View v) {

		final DragSource source = (DragSource) v;

		// The pressed view is both the thing being dragged and the
		// source it is dragged from.
		mDragController.startDrag(v, source, source, DragController.DRAG_ACTION_MOVE);

		return true;
	}

	public boolean startDragOut(int screenX, int screenY) {
		mDragController.startDragOut(blender, screenX, screenY, DragController.DRAG_ACTION_MOVE);
		return true;
	}

	/**
	 * Called when every blender slot is filled: enables OK, shows its fade-in hint and replaces
	 * its click listener with the one that starts mixing.
	 */
	@Override
	public void onAllOccupied() {
		state = STATE_TARGET_OCCUPIED;
		findViewById(R.id.ok_button).setEnabled(true);

		startFadeInOKAnimation();
		// Returning false lets the click still reach the OnClickListener after the hint is hidden.
		findViewById(R.id.ok_button).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopFadeInOKAnimation();
				return false;
			}
		});

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaPlay.PlaySound(Blender.this, R.raw.click);
				if (state == STATE_TARGET_OCCUPIED) {
					startCoverAnimation();

					// Records the fruits in the blender at confirmation time for later screens.
					KubusApp.setChoosedFruits(blender.getSources());
				}
				state = STATE_MIXING;
				// The sensorEventsEnabled check makes repeat clicks do nothing. The first click
				// shows the progress bar and shake prompt, enables shake handling and starts the
				// progress thread.
				if (!sensorEventsEnabled) {
					findViewById(R.id.ok_button).setEnabled(false);
					showProgressBar();
					playSound(soundPotrzasnijId);
					showAlertShake(getResources().getString(R.string.shake_it_to_be_mixed));
					sensorEventsEnabled = true;
					delayProgressBarThread = delayProgressBar();
					delayProgressBarThread.start();
				}
			}
		};

		findViewById(R.id.ok_button).setOnClickListener(listener);
	}

	private void startCoverAnimation() {
		View v = findViewById(R.id.cover);
		v.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.cover_animation);
		v.startAnimation(a);
	}

	@Override
	public void onSlotEmpty() {
		findViewById(R.id.ok_button).setEnabled(false);
		stopFadeInOKAnimation();
	}

	private void startFadeInOKAnimation() {
		View v = findViewById(R.id.ok_button_fadeIn);
		v.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		v.startAnimation(a);
	}

	private void stopFadeInOKAnimation() {
		View v = findViewById(R.id.ok_button_fadeIn);
		v.setVisibility(View.INVISIBLE);
		v.clearAnimation();
	}

	private void startRightArrowFadeInOKAnimation() {
		View v = findViewById(R.id.arrow_right_fade_id);
		v.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		v.startAnimation(a);
	}

	private void stopRightArrowFadeInOKAnimation() {
		View v = findViewById(R.id.arrow_right_fade_id);
		v.setVisibility(View.INVISIBLE);
		v.clearAnimation();
	}

	/**
	 * timeStart feeds the 2000 ms grace period in onSensorChanged.
	 */
	private void showAlertShake(String message) {
		timeStart = System.currentTimeMillis();
		((AlertView) findViewById(R.id.alert_view)).setText(message);
		((AlertView) findViewById(R.id.alert_view)).fadeIn(null);
		
		MediaPlay.PlaySound(this, R.raw.alert);
	}
	
	/**
	 * Replaces the static blender images with the animated view tinted by KubusApp.choosenColor;
	 * hideFruit ensures this happens only once per session.
	 */
	private void hideAlertShake(){
		((AlertView) findViewById(R.id.alert_view)).fadeOut(null);  
		findViewById(R.id.blender_back).setVisibility(View.INVISIBLE);
		findViewById(R.id.blender_front).setVisibility(View.INVISIBLE);
		BlendAnimationView bv = (BlendAnimationView) findViewById(R.id.blender_view);
		bv.setColor(KubusApp.choosenColor);
		bv.setVisibility(View.VISIBLE);
		findViewById(R.id.blender).setVisibility(View.INVISIBLE);
		hideFruit = true;
	}
	
	/**
	 * Clearing blender_mixing lets the next counted shake start the start-then-loop sound again.
	 */
	private void stopBlenderSound() {
		if(loopPlaying != -1){
			stopSound(loopPlaying);
		}
		loopPlaying = -1;
		playSound(soundBlendStopId);
		blender_mixing = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Accelerometer events are ignored until mixing is enabled.
		if (sensorEventsEnabled) {
			if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
				return;
			long curTime = System.currentTimeMillis();

			long diffTime = (curTime - lastEventTime);
			// Samples at most every 50 ms, which also keeps diffTime above zero for the division
			// below.
			if ((curTime - lastEventTime) > 50) {
				lastEventTime = curTime;
				x = event.values[0];
				y = event.values[1];
				z = event.values[2];

				// Measures the change in summed acceleration per ms, scaled by 10000, e.g. a
				// change of 3 over 60 ms gives 500, which exceeds the threshold of 200.
				float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
				if (speed > SHAKE_THRESHOLD) {

					last_strong_shake = System.currentTimeMillis();
					firstshakeCount++;
					// The first shake is not counted; each strong shake from the second one on
					// counts, once the 2000 ms grace period after the prompt has passed.
					if (firstshakeCount >= STARTING_SHAKE_COUNT) {
						if (!hideFruit && (curTime - timeStart) > 2000) {
							hideAlertShake();
						}
						if ((curTime - timeStart) > 2000) {
							event_count++;
							if(!blender_mixing)
								new StartBlenderSound().execute();
							
							increaseProcentageOfMask();
						}
					}
				} else if ((lastEventTime - last_strong_shake) > 1000 && blender_mixing) {
					stopBlenderSound();
				}
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
	}

	/**
	 * procent is the target fill level and procentToAdd is the displayed level, which the progress
	 * handler moves toward it one step per message.
	 */
	double procent = 0;
	double procentToAdd = 0;

	/**
	 * Adds 2 per counted shake, so 25 counted shakes reach 50 and the next one finishes blending.
	 */
	public void increaseProcentageOfMask() {
		if (procent < 50) {
			procent += 2;
		} else {
			onAnimationFinish(STATE_FINISHED_BLENDING);
		}

	}

	@Override
	public void onAnimationFinish(int animation_id) {
		// Also reached through BlendAnimationView's finish listener. Disabling sensor events stops
		// further shakes from counting.
		if (animation_id == STATE_FINISHED_BLENDING) {
			sensorEventsEnabled = false;
			stopBlenderSound();
			playSound(soundGotowyId);
			if(!nextActButtonActive){
				findViewById(R.id.ok_button).setEnabled(true);
				hideProgressBar();
	
				startFadeInOKAnimation();
	
				findViewById(R.id.ok_button).setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						playSound(soundClickId);
						startBottleActivity();
						// Set after starting Bottle but before finish, so onPause, which runs
						// after this click returns, keeps the background music playing.
						dontPause = true;
						finish();
					}
				});
				nextActButtonActive = true;
			}
		}
	}

	private void startBottleActivity() {
		Intent start_bottle_intent = new Intent(this, Bottle.class);
		start_bottle_intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(start_bottle_intent);

		this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	private void showProgressBar() {
		Animation a = AnimationUtils.loadAnimation(this, R.anim.push_left_in);

		LinearLayout rl = (LinearLayout) findViewById(R.id.progress_rl);
		a.setFillEnabled(true);
		// Animates in only if the bar is not already visible, so repeated calls do not restart the
		// animation.
		if (rl.getVisibility() == View.INVISIBLE || rl.getVisibility() == View.GONE) {

			rl.setVisibility(View.VISIBLE);
			rl.startAnimation(a);
		}
	}
	
	private Thread delayProgressBarThread;
	
	/**
	 * Posts an empty message at most every 50 ms until interrupted; the handler does the UI work
	 * on the thread that created it.
	 */
	private Thread delayProgressBar(){
		return new Thread(new Runnable() {
			long lastcheck = -1;

			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					long now = System.currentTimeMillis();
					if ((now - lastcheck) > 50) {
						lastcheck = now;
						progressHandler.sendEmptyMessage(0);
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
	int event_count = 0;

	/**
	 * The bar becomes GONE only when the slide-out animation ends, and the animation runs only if
	 * the bar is currently visible.
	 */
	private void hideProgressBar() {
		Animation a = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		a.setFillEnabled(true);
		a.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.progress_rl).setVisibility(View.GONE);
			}

		});
		if (findViewById(R.id.progress_rl).getVisibility() == View.VISIBLE) {
			findViewById(R.id.progress_rl).startAnimation(a);
		}
	}

	@Override
	public void onOccupyChange(int occupy) {
		// Shows the right-arrow hint when the shelf is scrolled fully left, at least two slots are
		// filled and no arrow has been clicked yet.
		if (scroll.getScrollX() == 0 && occupy >= 2) {
			if (!firstTimeStarted) {
				startRightArrowFadeInOKAnimation();
				startRightArrowAnimation = true;
			}
		}
	}
	
	BlenderProgressHandler progressHandler = new BlenderProgressHandler(this);
	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive; a
	 * message that arrives after collection does nothing.
	 */
	static class BlenderProgressHandler extends Handler {
		WeakReference<Blender> activity;
		public BlenderProgressHandler(Blender act) {
			activity = new WeakReference<Blender>(act);
		}
		


		@Override
		public void handleMessage(Message msg) {
			Blender blenderActivity = activity.get();
			if(blenderActivity!=null){
				// Each message raises the shown level by 1, e.g. procent 10 and procentToAdd 9
				// give 10, a progress of 20 (which caps at 100 when procent is 50) and a mask of
				// 3.33.
				if (blenderActivity.procentToAdd < blenderActivity.procent) {
					blenderActivity.procentToAdd += 1;
					((ProgressBar) blenderActivity.findViewById(R.id.progress)).setProgress((int) (blenderActivity.procentToAdd * 2));
					((BlendAnimationView) blenderActivity.findViewById(R.id.blender_view)).drawMaskInPercent(blenderActivity.procentToAdd / 3);
					blenderActivity.findViewById(R.id.blender_view).invalidate();
				}
				super.handleMessage(msg);
			}
		}
	}
	private MediaPlayer mediaPlayloop;
	private Thread checkingThread;
	protected boolean blender_mixing = false;

	/**
	 * Plays the start clip, waits its measured length on a background thread, then starts the
	 * endless loop, but only if blending is still active and no loop is running; a stop during the
	 * wait therefore prevents the loop.
	 */
	private class StartBlenderSound extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			blender_mixing = true;
			playSound(soundBlendStartId);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(blendStartSoundDuration);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(blender_mixing && loopPlaying==-1){
				loopPlaying = playSound(soundBlendLoopId, true);
			}
		}
		
		
	}
	
	/**
	 * Loads all samples off the UI thread; readiness is reported through soundsLoaded.
	 */
	private class LoadSoundsAsync extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... empty) {
			prepareSounds();
			return null;
		}
		
	}
}
