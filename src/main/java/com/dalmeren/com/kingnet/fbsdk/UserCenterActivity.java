/*
 * Labels the screen with the current user name from LoginUtils. The logout button hands control to
 * the static logout callback and then closes the activity.
 */
package com.dalmeren.com.kingnet.fbsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalmeren.com.kingnet.fbsdk.inters.LogoutCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.ResourceUtil;
import com.dalmeren.com.kingnet.fbsdk.utils.StringUtils;

/** Shows the logged-in user, and logs out. */
public class UserCenterActivity extends Activity {
	/** Set by LoginUtils.setOnLogoutListener; while it is null, logout does nothing. */
	public static LogoutCallbackInterface mLogoutCallbackInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "com_kingnet_fbsdk_user_center"));
		TextView user_name_tv = (TextView) findViewById(ResourceUtil.getId(this, "user_name_tv"));
		// currUserName is read once, at creation, so a later login does not change the name shown.
		user_name_tv.setText(StringUtils.getLocalizedString(this, "com_kingnet_fbsdk_your_user_id_text")
				+ ":" + LoginUtils.getInstance().currUserName);
		findViewById(ResourceUtil.getId(this, "logout_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLogoutCallbackInterface != null) {
					// The activity performs no logout itself; it finishes only after the callback
					// returns, and it stays open when no callback is set.
					mLogoutCallbackInterface.onLogout();
					UserCenterActivity.this.finish();
				}
			}
		});
	}
}
