/*
 * Shows a message in an AlertView as an AsyncTask: the view fades in on the main thread before the
 * task, the background step sleeps for the given milliseconds, and the view fades out afterwards.
 * With ending set to false there is no sleep and no fade-out, so the alert stays on screen. The
 * constructors differ only in which fade listeners and flag they set. The passed view must be an
 * AlertView, or the cast throws ClassCastException.
 */
package pl.quanenex.kubus1;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;

import pl.quanenex.kubus1.view.AlertView;

public class ShowAlert extends AsyncTask<Void, Void, Void> {
	private String message;
	private AlertView av;
	private Animation.AnimationListener onCreatingListener = null;
	private Animation.AnimationListener onEndingListener = null;
	private int delay = 0;
	/**
	 * Defaults to true, so only the constructors taking a flag can keep the alert visible.
	 */
	private boolean ending = true;

	public ShowAlert(String message, View av, int ending_ms) {
		this.message = message;
		this.av = (AlertView) av;
		this.delay = ending_ms;
	}

	public ShowAlert(String message, View av, int ending_ms,
			Animation.AnimationListener onEndingListener) {
		this.message = message;
		this.av = (AlertView) av;
		this.delay = ending_ms;
		this.onEndingListener = onEndingListener;
	}

	public ShowAlert(String message, View av, int ending_ms,
			Animation.AnimationListener onCreatingListener,
			Animation.AnimationListener onEndingListener) {
		this.message = message;
		this.av = (AlertView) av;
		this.onCreatingListener = onCreatingListener;
		this.onEndingListener = onEndingListener;
		this.delay = ending_ms;
	}

	public ShowAlert(String message, View av, int ending_ms,
			Animation.AnimationListener onCreatingListener,
			Animation.AnimationListener onEndingListener, boolean endig) {
		this.message = message;
		this.av = (AlertView) av;
		this.onCreatingListener = onCreatingListener;
		this.onEndingListener = onEndingListener;
		this.delay = ending_ms;
		this.ending = endig;
	}

	public ShowAlert(String message, View av, int ending_ms, boolean endig) {
		this.message = message;
		this.av = (AlertView) av;
		this.delay = ending_ms;
		this.ending = endig;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		av.setText(message);
		av.fadeIn(onCreatingListener);
	}

	/**
	 * An interrupted sleep is swallowed, so the fade-out just starts early.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		if (ending)
			try {
				Thread.sleep(delay);
			} catch (Exception e) {
			}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (ending)
			av.fadeOut(onEndingListener);
	}
}
