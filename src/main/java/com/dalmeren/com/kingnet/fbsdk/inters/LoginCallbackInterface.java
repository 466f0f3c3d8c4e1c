/*
 * Login result callback: success receives the user ID and token, failure receives nothing.
 */
package com.dalmeren.com.kingnet.fbsdk.inters;

public interface LoginCallbackInterface {
	 //登录成功，必须重写
	public abstract void onLoginSuccess(String userID, String token);
	 //登录失败，必须重写
	public abstract void onLoginFailure();
}
