/*
 * Test screen for the payment and account features. Its first button fills a PayArgs with fixed
 * values, passes them to PayUtils.initPayArgs and then starts PayUtils.doPay. The second button
 * opens the user center through LoginUtils. The third button calls whatever logout listener is
 * held in the static field and then closes. Pay results come back through the callback registered
 * on PayUtils in onCreate, and each result is shown as a toast.
 */
package com.dalmeren.com.kingnet.fbsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dalmeren.R;
import com.dalmeren.com.kingnet.fbsdk.bean.PayArgs;
import com.dalmeren.com.kingnet.fbsdk.inters.LogoutCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.inters.PayCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.utils.DialogUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.FBUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.PayUtils;

public class PayPlatformActivity extends Activity {

	Button button;
	Button btn2;
	Button btn3;
	final PayUtils mPayUtils = PayUtils.getInstance();
	/**
	 * Static and shared across instances; the logout button does nothing while it is null.
	 */
	public static LogoutCallbackInterface mLogoutCallbackInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payplatform);
		button = (Button) findViewById(R.id.btn);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);

		// mPayCallbackInterface is declared further down, but instance field initializers run when
		// the object is constructed, before onCreate, so it is already set here.
		mPayUtils.setOnPayListener(mPayCallbackInterface);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayArgs payArgs = new PayArgs();
				payArgs.resource_id = "1124095";
				payArgs.uid = "2430440";
				payArgs.sid = "705";
				payArgs.openuid = "2323";
				payArgs.taocan_type = "1";
				payArgs.appExtra1 = "";
				payArgs.appExtra2 = "";
				// A multiple of 1, with empty strings for both extra fields.
				payArgs.charge_multiple = 1;
				
				// The arguments must be passed to initPayArgs before doPay, because doPay works
				// from the arguments already held by the PayUtils singleton.
				mPayUtils.initPayArgs(PayPlatformActivity.this, payArgs);

				mPayUtils.doPay(PayPlatformActivity.this);

			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				LoginUtils mLoginUtils = LoginUtils.getInstance();
				mLoginUtils.jump2UsrCenter(PayPlatformActivity.this);

			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no listener set, the click is ignored and the screen stays open; finish is
				// called only after the listener has run.
				if (mLogoutCallbackInterface != null) {
					mLogoutCallbackInterface.onLogout();
					PayPlatformActivity.this.finish();
				}

			}
		});
	}

	/**
	 * Two success variants exist: one carries a pay site and an order id, which are appended to
	 * the toast text, and the other carries no details.
	 */
	PayCallbackInterface mPayCallbackInterface = new PayCallbackInterface() {

		@Override
		public void onPaySuccess(int paySite, int orderId) {

			DialogUtils.showToast(PayPlatformActivity.this, "\u5b98\u65b9\u652f\u4ed8\u6210\u529f"
					+ paySite + "," + orderId);
		}

		@Override
		public void onPaySuccess() {

			DialogUtils.showToast(PayPlatformActivity.this, "\u652f\u4ed8\u6210\u529f");
		}

		@Override
		public void onPayFailure() {

			DialogUtils.showToast(PayPlatformActivity.this, "\u652f\u4ed8\u5931\u8d25");
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		FBUtils.initFb(this);
		
	}

}
