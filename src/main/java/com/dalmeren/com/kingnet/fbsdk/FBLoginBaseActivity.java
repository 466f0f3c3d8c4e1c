/*
 * Keeps the Facebook session in step with the activity by passing each lifecycle call on to a
 * UiLifecycleHelper that is built around one status callback. Whenever the helper calls back, the
 * session is stored in the LoginUtils singleton. onCreate has to run first, because it creates the
 * helper that every other override uses.
 */
package com.dalmeren.com.kingnet.fbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmeren.com.facebook.Session;
import com.dalmeren.com.facebook.SessionState;
import com.dalmeren.com.facebook.UiLifecycleHelper;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;

/**
 * Base of the activities that show the login dialogs: its Facebook session, once signed in,
 * reaches LoginUtils, whose Facebook button handler logs in with it.
 */
public class FBLoginBaseActivity extends Activity {
	/**
	 * Set in onCreate; every later override dereferences it.
	 */
	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Stores the session whatever its state and ignores the exception, so a closed or
			// failed session also replaces the stored one.
			LoginUtils.getInstance().facebookSession = session;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		uiHelper.onSaveInstanceState(bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}
}
