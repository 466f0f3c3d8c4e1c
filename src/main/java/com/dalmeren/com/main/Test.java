/*
 * An Android activity that either hosts a Unity player or, when isUnityMode is false, shows a
 * four-button demo layout, and in both cases drives a login and payment SDK and Facebook photo
 * sharing. Results go back to Unity through UnitySendMessage to the object name given to Init,
 * with login, pay and logout events packed as JSON by SDKPackage. Sharing is driven by mIsShared:
 * a share request sets it false, then login, the publish-permission request and the session
 * callback all lead into Share, which uploads once and sets it true. The UiLifecycleHelper is
 * built in onCreate and receives the pause, resume, destroy, save-state and activity-result
 * callbacks, so it must exist before any of them fire.
 */
package com.dalmeren.com.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dalmeren.R;
import com.dalmeren.com.facebook.HttpMethod;
import com.dalmeren.com.facebook.Request;
import com.dalmeren.com.facebook.RequestAsyncTask;
import com.dalmeren.com.facebook.Response;
import com.dalmeren.com.facebook.Session;
import com.dalmeren.com.facebook.SessionLoginBehavior;
import com.dalmeren.com.facebook.SessionState;
import com.dalmeren.com.facebook.UiLifecycleHelper;
import com.dalmeren.com.facebook.model.GraphUser;
import com.dalmeren.com.facebook.widget.LoginButton;
import com.dalmeren.com.kingnet.fbsdk.bean.PayArgs;
import com.dalmeren.com.kingnet.fbsdk.inters.LoginCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.inters.LogoutCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.inters.PayCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.utils.FBUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.MResource;
import com.dalmeren.com.kingnet.fbsdk.utils.PayUtils;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Test extends Activity {
	// Unity Componment
	private UnityPlayer mUnityPlayer;
	private Context myContext;
	private Button bt0, bt1, bt2, bt3;
	private LoginButton fbloginbtn;

	// Unity active
	private boolean isUnityMode = true;
	/**
	 * Set only by Init(String), so Init must run before any callback that sends a message to
	 * Unity.
	 */
	private String unityReceiveObjName;

	// Facebook Action
	private String TAG = "TestActivityXXXXXXXXXXX";
	private UiLifecycleHelper uiHelper;
	/**
	 * Runs on each Facebook session state change reported through uiHelper; it hands the change to
	 * onSessionStateChange and stores the session in the LoginUtils singleton so the SDK sees the
	 * current session.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			Log.e("session", "session********" + session.getState().toString());
			onSessionStateChange(session, state, exception);
			LoginUtils.getInstance().facebookSession = session;
		}
	};

	/**
	 * Completion handler for the photo upload made in Share; it reports "true" or "false" to
	 * Unity's ShareCallback depending on whether the response has an error, and in both cases it
	 * closes the session and clears its token, so the next share starts from a fresh login.
	 */
	private Request.Callback requestCallback = new Request.Callback() {
		@Override
		public void onCompleted(Response response) {
			if (response.getError() != null) {
				if (isUnityMode) {
					UnityPlayer.UnitySendMessage(unityReceiveObjName,
							"ShareCallback", "false");
					System.out.println("ShareCallback:false");
				}
				System.out.println("responseerror:" + response);
			} else {
				if (isUnityMode) {
					UnityPlayer.UnitySendMessage(unityReceiveObjName,
							"ShareCallback", "true");
					System.out.println("ShareCallback:true");
				}
				System.out.println("responsesussece:" + response);
			}
			Session.getActiveSession().closeAndClearTokenInformation();
		};
	};
	private String mShareTitle = "Title";
	private String mShareContent = "ShareContent";
	private Bitmap mImage;
	/**
	 * False means a share is pending; bt3 and UnityCallShareFacebook set it false, and Share sets
	 * it true once the upload is dispatched, so later session callbacks do not upload a second
	 * time.
	 */
	private Boolean mIsShared = true;

	// SDK Demo
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		System.out.println("session changed");
		System.out.println("mIsShared:" + mIsShared);
		// Does nothing unless a share is pending; with an open session it shares at once if
		// publish_actions is granted, and otherwise requests it, and the permission result comes
		// back through callback to this method, which then calls Share.
		if (!mIsShared) {
			if (session != null && session.isOpened()) {
				if (session.getPermissions().contains("publish_actions")) {
					System.out.println("session changed have all permission");
					Share();
				} else {
					SetPermission();
				}
			}
		}
	}

	public void Testt(String str) {
		System.out.println("test");
		Log.e(TAG, "testtttttt");
	}

	public void Fuck() {
		Log.e(TAG, "fuckkkkk");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isUnityMode) {
			mUnityPlayer = new UnityPlayer(this);
			myContext = UnityPlayer.currentActivity;
			// Fullscreen is the default; a stored "hide_status_bar" of false keeps the status bar.
			if (mUnityPlayer.getSettings()
					.getBoolean("hide_status_bar", true))
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// A missing "gles_mode" setting falls back to 1, and this value goes to init together
			// with 32-bit colour turned off.
			int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
			boolean trueColor8888 = false;
			mUnityPlayer.init(glesMode, trueColor8888);
			View playerView = mUnityPlayer.getView();
			setContentView(playerView);
			playerView.requestFocus();
			// facebook
			uiHelper = new UiLifecycleHelper((Activity) myContext, callback);
			uiHelper.onCreate(savedInstanceState);
		} else {
			setContentView(R.layout.activity_main);
			bt0 = (Button) findViewById(R.id.button1);
			bt1 = (Button) findViewById(R.id.button2);
			bt2 = (Button) findViewById(R.id.button3);
			bt3 = (Button) findViewById(R.id.button4);

			bt0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Init interface
					Init("");
				}
			});

			bt1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Login interface
					ShowLogin();
				}
			});

			bt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// logout interface
					Logout();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Marks a share as pending before login or the permission check, so the
					// session callbacks go on to Share.
					mIsShared = false;
					// Demo of share to facebook
					// 如果session开启，继续，反之login
					Session session = Session.getActiveSession();
					if (session != null && session.isOpened()) {
						System.out.println("2:has session");
						// 判断当前facebook账号是否具有发布权限
						SetPermission();

					} else {
						System.out.println("1:session is null or close go login");
						FbLogin();
					}
				}
			});
			// Setting myContext to this lets the shared code below work unchanged in demo mode.
			myContext = this;
			// facebook
			uiHelper = new UiLifecycleHelper((Activity) myContext, callback);
			uiHelper.onCreate(savedInstanceState);
		}

		// Get Facebook LoginButton
		View view = LayoutInflater.from(myContext).inflate(
				MResource.getIdByName(myContext, "layout", "activity_main"),
				null);
		// The layout is inflated by a resource-name lookup, and the view is not attached to the
		// window here, so this LoginButton only serves to start login through FbLoginClick.
		fbloginbtn = (LoginButton) view.findViewById(MResource.getIdByName(
				myContext, "id", "fackbook_login_btn"));
		if (fbloginbtn == null) {
			System.out.println("fbloginbtn is null");
		} else {
			System.out.println("fbloginbtn not null");
		}
		fbloginbtn.setReadPermissions(Arrays.asList("email", "public_profile"));
		// SUPPRESS_SSO makes login use the web dialog instead of single sign-on through the native
		// Facebook app.
		fbloginbtn.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		fbloginbtn.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			public void onUserInfoFetched(GraphUser user) {
				System.out.println("3:fblogincallback");
			}
		});
	}

	/**
	 * For each signing certificate of package "com.dalmeren", this takes the SHA-1 digest ("SHA"),
	 * Base64-encodes it and logs and toasts it; this is the key hash format Facebook app settings
	 * use. If the package is not found, both exceptions are caught and nothing is shown.
	 */
	public void GetKeyHash() {
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(
					"com.dalmeren",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT ends the output with a line break.
				String KeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.e("KeyHash:", "KeyHash:" + KeyHash);

				Toast.makeText(this, "FaceBook HashKey:" + KeyHash,
						Toast.LENGTH_SHORT).show();
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Encodes as PNG, which is lossless, so the quality value 100 has no effect on the output.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Stores the Unity receiver before setting up the SDK, so all later messages are sent to that
	 * object.
	 */
	public void Init(String receiveObjName) {
		unityReceiveObjName = receiveObjName;
		Init();
	}

	/**
	 * initSDK runs before the listeners are registered; ReLogin calls this again without changing
	 * unityReceiveObjName.
	 */
	private void Init() {

		LoginUtils mLoginUtils = LoginUtils.getInstance();
		// 1、初始化SDK
		mLoginUtils.initSDK(myContext);
		// 2、登录
		mLoginUtils.setOnLoginListener(new LoginCallbackInterface() {
			@Override
			public void onLoginSuccess(String kingnetid, String token) {
				Log.e(TAG, "kingnetid:" + kingnetid);
				Log.e(TAG, "token received");
				if (isUnityMode) {
					// Fields are strings: platform and message type are enum ordinals turned into
					// text with ordinal()+"", so for example ordinal 2 becomes "2".
					SDKPackage pac = new SDKPackage();
					pac.setUserId(kingnetid);
					pac.setSessionOrToken(token);
					pac.setPlatformType(SDKPackage.SDKPlatformType.FBANDROID
							.ordinal() + "");
					pac.setMsgType(SDKPackage.SDKMsgType.LOGIN.ordinal() + "");
					String pStr = pac.CreateJsonFromBean(pac);
					UnityPlayer
							.UnitySendMessage(unityReceiveObjName, "SDKCallBack", pStr);
				}

			}

			@Override
			public void onLoginFailure() {
				Log.e(TAG, "LoginFailure");
			}
		});
		PayUtils mPayUtils = PayUtils.getInstance();
		mPayUtils.setOnPayListener(new PayCallbackInterface() {

			@Override
			public void onPaySuccess() {
				System.out.println("paySuccess");
			}

			@Override
			public void onPayFailure() {
			}

			@Override
			public void onPaySuccess(int amount, int num) {
				System.out.println("paySuccess:  amount:" + amount + "   num:"
						+ num);
				// The amount field joins both values with a pipe, so amount 500 and num 3 give
				// "500|3"; unlike the login path, this send does not check isUnityMode.
				SDKPackage pac = new SDKPackage();
				pac.setPlatformType(SDKPackage.SDKPlatformType.FBANDROID
						.ordinal() + "");
				pac.setMsgType(SDKPackage.SDKMsgType.PAY.ordinal() + "");
				pac.setAmount(amount + "|" + num);
				String pStr = pac.CreateJsonFromBean(pac);
				UnityPlayer
						.UnitySendMessage(unityReceiveObjName, "SDKCallBack", pStr);
			}

		});
	}

	/**
	 * Posts the login to myContext's UI thread, so callers on other threads, such as Unity script
	 * calls, can use it.
	 */
	public void ShowLogin() {
		((Activity) myContext).runOnUiThread(new Runnable() {
			public void run() {
				LoginUtils mLoginUtils = LoginUtils.getInstance();
				mLoginUtils.login(myContext);
			}
		});
	}

	/* 不退出app重新登录 */
	public void ReLogin() {
		Init();
		ShowLogin();
	}

	/**
	 * zone is sent as sid, and taocan_type is fixed at "0" with both extras empty; initPayArgs has
	 * to come before doPay, which uses those arguments.
	 */
	public void Pay(String openUid, String uid, String callbackUrl,
			String zone, String resourceId) {
		PayArgs payArgs = new PayArgs();
		payArgs.resource_id = resourceId;
		payArgs.uid = uid;
		payArgs.sid = zone;
		payArgs.openuid = openUid;
		payArgs.taocan_type = "0";
		payArgs.appExtra1 = "";
		payArgs.appExtra2 = "";
		payArgs.app_callback_url = callbackUrl;

		PayUtils mPayUtils = PayUtils.getInstance();
		// 4、初始化支付参数
		mPayUtils.initPayArgs(myContext, payArgs);
		// 调用支付
		mPayUtils.doPay(myContext);
	}

	/* Logout */
	public void Logout() {
		// 登出
		LoginUtils mLoginUtils = LoginUtils.getInstance();
		mLoginUtils.setOnLogoutListener(new LogoutCallbackInterface() {

			@Override
			public void onLogout() {
				Log.e(TAG, "LOGOU这个回调是个屎，收不到");
			}
		});
		// The LOGOUT message below is sent right after desc() and does not wait for onLogout.
		mLoginUtils.desc();

		if (isUnityMode) {
			SDKPackage pac = new SDKPackage();
			pac.setPlatformType(SDKPackage.SDKPlatformType.FBANDROID.ordinal()
					+ "");
			pac.setMsgType(SDKPackage.SDKMsgType.LOGOUT.ordinal() + "");
			// Json
			String pStr = pac.CreateJsonFromBean(pac);
			UnityPlayer.UnitySendMessage(unityReceiveObjName, "SDKCallBack",
					pStr);
		}
	}

	/* Share */
	public void UnityCallShareFacebook(String sTitle, String sContent,
			byte[] param) {
		// Stores the pending share data, and the share runs later when the session callback sees
		// an open session; both branches end in FbLogin, and with an open session FbLoginClick
		// runs one extra time first.
		mIsShared = false;
		mShareTitle = sTitle;
		mShareContent = sContent;
		mImage = Bytes2Bimap(param);
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			fbloginbtn.FbLoginClick();
			FbLogin();
		} else {
			System.out.println("fblogin");
			FbLogin();
		}
	}

	/**
	 * An empty array gives null, and a null array throws NullPointerException on length;
	 * decodeByteArray also returns null for bytes it cannot decode.
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/* Share(+)Login */
	public void FbLogin() {
		if (fbloginbtn == null) {
			System.out.println("fbloginbtn is null");
		} else {
			System.out.println("fbloginbtn not null");
		}
		fbloginbtn.FbLoginClick();
		System.out.println("3:fblogin");
	}

	/* Share(+)GetPermission */
	public void SetPermission() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {

			// 判断当前账户是否具有发布权限，没有则需要用户同意请求权限
			if (!session.getPermissions().contains("publish_actions")) {
				System.out.println("4:no permission publish_actions");
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						this, Arrays.asList("publish_actions"));// 请求
				session.requestNewPublishPermissions(newPermissionsRequest);
			} else {
				Share();
			}
		} else {
			System.out.println("session is invalue");
		}
	}

	/* Share */
	public void Share() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			if (!mIsShared) {
				System.out.println("5:session ok Share");
				if (!isUnityMode) {
					mImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.icon_4game);
				}
				Request request = Request.newUploadPhotoRequest(session,
						mImage, requestCallback);
				Bundle params = request.getParameters();
				// The message is placed into the request's own parameter bundle, so it must be set
				// before executeAsync sends it.
				params.putString("message", mShareContent);

				request.executeAsync();
				// Set as soon as the request is dispatched, not when it completes, so a failed
				// upload is reported only through ShareCallback.
				mIsShared = true;
			}

		} else {
			System.out.println("session is invalue");
		}
	}

	/**
	 * Package-private, so only code in this package can open the SDK user center.
	 */
	void ShowUserCenter() {
		LoginUtils mLoginUtils = LoginUtils.getInstance();
		mLoginUtils.jump2UsrCenter(myContext);
	}

	// Pause Status
	@Override
	public void onPause() {
		super.onPause();
		if (isUnityMode) {
			uiHelper.onPause();
			mUnityPlayer.pause();
		} else {
			uiHelper.onPause();
		}
	}

	// Resume Status
	@Override
	protected void onResume() {
		super.onResume();
		if (isUnityMode) {
			uiHelper.onResume();
			// In Unity mode the Facebook setup runs again on every resume, after uiHelper.
			FBUtils.initFb(myContext);
			mUnityPlayer.resume();
		} else {
			uiHelper.onResume();
		}
	}

	// Quit Unity
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isUnityMode) {
			uiHelper.onDestroy();
			mUnityPlayer.quit();
		} else {
			uiHelper.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Lets the helper save its session state with the activity's own state.
		uiHelper.onSaveInstanceState(bundle);
	}

	// This ensures the layout will be correct.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isUnityMode) {
			// Unity has to be told about configuration changes itself to keep its layout correct.
			mUnityPlayer.configurationChanged(newConfig);
		}
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isUnityMode) {
			mUnityPlayer.windowFocusChanged(hasFocus);
		}
	}

	// Pass any events not handled by (unfocused) views straight to Unity.
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		// In Unity mode all key events go to the player and skip the activity's default handling.
		return isUnityMode ? mUnityPlayer.onKeyMultiple(keyCode, repeatCount,
				event) : super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return isUnityMode ? mUnityPlayer.onKeyDown(keyCode, event)
				: super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return isUnityMode ? mUnityPlayer.onKeyUp(keyCode, event) : super.onKeyUp(
				keyCode, event);
	}

	// Test
	public void PublishToFeedInBackground(byte[] bytes, String message) {
		// Posts the message and raw picture bytes to the "feed" Graph path with POST on the active
		// session; the request is built on the UI thread and has no callback, so its result is not
		// reported.
		Bundle params = new Bundle();
		params.putString("message", message);
		params.putByteArray("picture", bytes);
		((Activity) myContext).runOnUiThread(new Runnable() {

			public void run() {
				Request request = new Request(Session.getActiveSession(),

				"feed", params, HttpMethod.POST);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper needs the result to finish login and permission dialogs, which then reach
		// callback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

}
