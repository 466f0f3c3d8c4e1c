/*
 * Payment result callbacks: plain success, success with app user ID and money, and failure.
 */
package com.dalmeren.com.kingnet.fbsdk.inters;

public interface PayCallbackInterface {
    public abstract void onPaySuccess();

    public abstract void onPaySuccess(int app_user_id, int money);

    public abstract void onPayFailure();
}
