/*
 * Stand-in for the Flurry analytics SDK (not served by any registry here): it only logs what it
 * is given.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context) {
		Log.i(TAG, "session start " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event " + event);
	}

	public static class Builder {
		private boolean logEnabled = true;

		public Builder withLogEnabled(boolean enabled) {
			logEnabled = enabled;
			return this;
		}

		/**
		 * The API key is ignored, unlike in the real SDK.
		 */
		public void build(Context context, String apiKey) {
			if (logEnabled) {
				Log.i(TAG, "initialised for " + context.getPackageName());
			}
		}
	}
}
