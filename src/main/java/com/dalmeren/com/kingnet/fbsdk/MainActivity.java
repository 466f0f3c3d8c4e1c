/*
 * Runs the SDK login flow for the launcher screen and opens the payment test screen. On create it
 * initialises the shared LoginUtils instance with this activity, registers this activity as the
 * login listener and starts login. It also installs a logout listener that starts login again.
 * Each resume re-runs FBUtils.initFb, and the login callbacks only write to the log.
 */
package com.dalmeren.com.kingnet.fbsdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dalmeren.R;
import com.dalmeren.com.kingnet.fbsdk.inters.LoginCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.inters.LogoutCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.utils.FBUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;

public class MainActivity extends FBLoginBaseActivity implements LoginCallbackInterface {
	Button button;
	Button stateButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		Log.e("main", "onCreate()");
		button = (Button) findViewById(R.id.btn);

		LoginUtils mLoginUtils = LoginUtils.getInstance();
		mLoginUtils.initSDK(this);

		// The listener is registered before login is started, and the logout handler reuses the
		// same singleton, so after a logout the login flow starts again against this activity.
		mLoginUtils.setOnLoginListener(this);
		mLoginUtils.login(this);
		mLoginUtils.setOnLogoutListener(new LogoutCallbackInterface() {

			@Override
			public void onLogout() {
				LoginUtils.getInstance().login(MainActivity.this);
			}
		});

		// The button only opens PayPlatformActivity; this activity stays on the back stack.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						PayPlatformActivity.class);
				startActivity(intent);

			}
		});

	}

	@Override
	protected void onStop() {

		super.onStop();
		Log.e("main", "onStop()");

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Runs on every resume, including the first one right after onCreate.
		FBUtils.initFb(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("main", "onDestroy()");
	}

	@Override
	public void onLoginSuccess(String kingnetid, String token) {
		
		Log.e("callback", "onLoginSuccess ,kingnetid ="+kingnetid);
		// Reads the current user name from the LoginUtils singleton rather than from the callback
		// arguments.
		Log.e("callback", "onLoginSuccess ,curruser ="+LoginUtils.getInstance().currUserName);
	}

	@Override
	public void onLoginFailure() {
		Log.e("callback", "onLoginCanceled");
		
	}

}
