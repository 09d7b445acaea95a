/*
 * Wraps one Android MediaPlayer that either plays a video onto the surface of a
 * SurfaceVideoInterface or plays a sound file. Each play call releases the earlier player and
 * builds a new one. Video prepares asynchronously and reports its size through onPrepared, and its
 * end through onCompletion. Audio prepares synchronously and starts at once. pause, stop and start
 * act on the current player, so one of the play methods must have run first.
 */
package pl.tallatix.ads_library;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MediaMenager implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	protected MediaPlayer mediaPlayer = null;
	protected String path = null;
	protected boolean videoPrepared = false;
	protected SurfaceVideoInterface listener = null;
	protected boolean can_continued = false;
	public MediaMenager() {
	}

	/**
	 * A null listener skips preparation but still overwrites the listener field, so callbacks from
	 * an earlier player then skip their listener calls.
	 */
	public void playVideo(String path, SurfaceVideoInterface listener) {
		this.listener = listener;
		if (listener != null) {
			this.path = path;
			try {
				prepareForVideo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The field is null before any play call and after clean or release, so this needs a player
	 * from an earlier play call.
	 */
	public void pause() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	public void stop() {
		mediaPlayer.stop();

	}

	public void start() {
		mediaPlayer.start();
	}

	public String getPath() {
		return path;
	}

	public void playSound(String path) {
		this.path = path;
		try {
			prepareForAudio();
			// Only a prepared player starts.
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clean() {
		releaseMediaPlayer();
		doCleanUp();
	}

	protected void prepareForVideo() throws IllegalArgumentException, IllegalStateException, IOException {
		releaseMediaPlayer();
		Log.i("mediaMenager", "new media player");
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(path);
		mediaPlayer.setDisplay(listener.getHolder());
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.prepareAsync();
	}

	protected void prepareForAudio() throws IllegalArgumentException, IllegalStateException, IOException {
		// Like video, the earlier player is released first.
		releaseMediaPlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("prepare", "onPrepared called");
		// Only doCleanUp sets this back to false.
		videoPrepared = true;
		if (listener != null) {
			listener.changeSurfaceViewToVideoScale(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		Log.i("complete", "completed");
		if (listener != null) {
			// Rewinding to zero lets a later start() replay the finished video from its beginning.
			mediaPlayer.seekTo(0);
			listener.completedPlaying();
		}
	}

	protected void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * The player is released only when the caller is the listener of the current video, so one
	 * view cannot release a player that another view now drives.
	 */
	public void releaseMediaPlayer(SurfaceVideoInterface listener) {
		if (this.listener == listener) {
			releaseMediaPlayer();
		}
	}

	protected void doCleanUp() {
		videoPrepared = false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {

	}

}
