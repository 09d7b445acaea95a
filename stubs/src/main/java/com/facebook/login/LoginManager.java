/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here): it opens the
 * sign-in stand-in for a result and turns that result into the registered callback's call.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class LoginManager {

	public static final int LOGIN_REQUEST_CODE = 64206;
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_USER_ID = "user_id";

	private static LoginManager instance;
	private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks =
			new HashMap<CallbackManager, FacebookCallback<LoginResult>>();

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
		callbacks.put(manager, callback);
	}

	/**
	 * The permissions are ignored here. The Facebook SDK passes them to its sign-in screen and
	 * throws a FacebookException when one is a read permission.
	 */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class),
				LOGIN_REQUEST_CODE);
	}

	public boolean onActivityResult(CallbackManager manager, int requestCode, int resultCode,
			Intent data) {
		FacebookCallback<LoginResult> callback = callbacks.get(manager);
		if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
			callback.onError(new FacebookException("No access token"));
		} else {
			callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN),
					data.getStringExtra(EXTRA_USER_ID))));
		}
		return true;
	}
}
