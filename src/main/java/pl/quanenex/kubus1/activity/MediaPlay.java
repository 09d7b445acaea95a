/*
 * Static helpers around MediaPlayer: background music restarted on each completion, one-shot
 * sounds that release themselves when finished and can be delayed through an AsyncTask, and a
 * single looping effect tracked in static fields. Players returned by CreateBackgroundSound are
 * owned by callers, who pause, resume or release them through the small wrappers at the end.
 */
package pl.quanenex.kubus1.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

public class MediaPlay {
	static MediaPlayer backgroundPlayer;
	static MediaPlayer soundOnce;
	static MediaPlayer loopSound;

	private static boolean soundPlaying = false;
	private static boolean loopingSound = false;

	/**
	 * Volume is 0.3 on both channels. The player starts when prepared and a completion listener
	 * starts it again, so the music repeats without setLooping.
	 */
	public static MediaPlayer CreateBackgroundSound(Context c, int sourceId) {
		backgroundPlayer = MediaPlayer.create(c, sourceId);
		backgroundPlayer.setVolume(0.3f, 0.3f);
		backgroundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				backgroundPlayer.start();
				backgroundPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								backgroundPlayer.start();
							}
						});
			}
		});
		return backgroundPlayer;
	}

	/**
	 * Returns null when the player cannot be created. The player releases itself on completion, so
	 * callers must not use the returned one after the sound ends.
	 */
	public static MediaPlayer PlaySound(Context c, int sourceId) {
		final MediaPlayer sound = MediaPlayer.create(c, sourceId);
		if (sound != null)
			try {
				sound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						sound.start();
						sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
					}
				});
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		return sound;
	}

	/**
	 * Waits the delay in milliseconds on a background thread, then creates and plays the sound on
	 * the main thread; nothing is returned, so the caller cannot stop it.
	 */
	public static void PlaySound(final Context c, final int sourceId,
			final int delay) {
		AsyncTask<Void, Void, Void> beeper = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				final MediaPlayer sound = MediaPlayer.create(c, sourceId);
				if (sound != null)
					try {
						sound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								sound.start();
								sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
							}
						});
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
			}
		};
		beeper.execute();
	}

	/**
	 * The running flag turns true here and false only in stopLoopSound.
	 */
	public static MediaPlayer PlayLoopSound(Context c, int sourceId) {
		// A loop still playing is released first, so only one can run.
		stopLoopSound();
		loopSound = MediaPlayer.create(c, sourceId);
		loopSound.setLooping(true);
		loopingSound = true;
		loopSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loopSound.start();
			}
		});
		return loopSound;
	}

	/**
	 * Applies one volume to both channels, on MediaPlayer's 0.0 to 1.0 scale.
	 */
	public static MediaPlayer PlayLoopSound(Context c, int sourceId,
			float volume) {
		loopSound = PlayLoopSound(c, sourceId);
		loopSound.setVolume(volume, volume);
		return loopSound;
	}

	public static boolean isLoopIsRunning() {
		return loopingSound;
	}

	/**
	 * Does nothing when no loop is held; otherwise clears the flag and releases and forgets the
	 * player.
	 */
	public static void stopLoopSound() {
		if (loopSound != null) {
			loopingSound = false;
			loopSound.release();
			loopSound = null;
		}
	}

	/**
	 * A released player cannot be used again, so callers drop their reference afterwards, as Home
	 * does.
	 */
	public static void stopSound(MediaPlayer sp) {
		sp.release();
	}

	public static void pauseSound(MediaPlayer sp) {
		sp.pause();
	}

	public static void resumeSound(MediaPlayer sp) {
		sp.start();
	}
}
