/*
 * Stand-in for the Facebook sign-in screen (a sign-in service, not rebuilt here): it signs in a
 * local user at once and returns a fresh token as its activity result.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import com.facebook.login.LoginManager;

public class FacebookActivity extends Activity {

	public static final String LOCAL_USER_ID = "local-user";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent()
				.putExtra(LoginManager.EXTRA_TOKEN, UUID.randomUUID().toString())
				.putExtra(LoginManager.EXTRA_USER_ID, LOCAL_USER_ID));
		finish();
	}
}
