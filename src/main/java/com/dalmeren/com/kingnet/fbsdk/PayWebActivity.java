/*
 * Shows a payment web page in a WebView and passes the page's result back to the app. On the first
 * resume it builds the pay URL from the configured server URL, the sid from PayUtils, the "payurl"
 * intent extra and the current token, and then loads it if the network is up. A loading dialog
 * shown in onCreate is dismissed when a page finishes. The page reports the outcome through the
 * "android_pay" JavaScript bridge; the report is accepted only while the current page is on the
 * configured server's host. It is then forwarded to the static pay callback and the activity
 * finishes.
 */
package com.dalmeren.com.kingnet.fbsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmeren.com.kingnet.fbsdk.inters.PayCallbackInterface;
import com.dalmeren.com.kingnet.fbsdk.utils.DialogUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.FBUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.HttpUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.PayUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.ResourceUtil;

public class PayWebActivity extends Activity {

	public static PayCallbackInterface mPayCallbackInterface;
	private WebView webView;
	private Dialog httpLoadingDialog;
	/**
	 * Cleared in onStop, so the URL is built and loaded only on the first onResume, not on returns
	 * from other screens.
	 */
	private boolean isFirstEntry = true;
	private String urlString = "";
	/**
	 * Volatile because the WebViewClient writes it on the UI thread, while the JavaScript bridge
	 * reads it on the WebView's own bridge thread.
	 */
	private volatile String currentPageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "activity_pay_web"));
		initWebViews();
		loading();

	}

	private void loading() {
		if (HttpUtils.isNetworkAvailable(this)) {
			// The dialog is created once and reused. When the network is down, a toast is shown
			// instead of a dialog.
			if (httpLoadingDialog == null) {
				httpLoadingDialog = DialogUtils.getLoadingDialog(this,
						httpLoadingDialog, "\u52a0\u8f09\u4e2d...");
			}
			httpLoadingDialog.show();
		} else {
			DialogUtils.showToast(this, "\u8acb\u5148\u9023\u63a5\u7db2\u7d61");

		}

	}

	private void initWebViews() {
		webView = (WebView) findViewById(ResourceUtil.getId(this, "webview"));
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		webView.addJavascriptInterface(
				new DemoJavaScriptInterface(), "android_pay");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// keep navigation inside this WebView
				view.loadUrl(url);

				// Returning true means the WebView does not handle the URL itself; the loadUrl
				// call above has already loaded it in place.
				return (true);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				currentPageUrl = url;
				super.onPageFinished(view, url);
				if (httpLoadingDialog != null) {
					httpLoadingDialog.dismiss();
				}
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// back key goes back in the page history while possible
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& webView.canGoBack()) {
						webView.goBack();
						return true;
					}

				}
				// Any other key, or Back with no page history, returns false so the activity
				// handles it; for Back this closes the screen.
				return false;

			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// WebChromeClient reports 0 to 100, and Activity.setProgress expects 0 to 10000,
				// so 50 becomes 5000.
				PayWebActivity.this.setProgress(progress * 100);
			}
		});
	}

	private void initArgs() {
		String payType = getIntent().getStringExtra("payurl");
		// Without a config bean, urlString stays the empty string and onResume loads that. For
		// example, with a configured url X, sid "705" and extra "2", the result is
		// X/m/mapp/pay?sid=705&pay_type=2&token= followed by the token.
		if (LoginUtils.getInstance().mConfigBean != null) {
			urlString = LoginUtils.getInstance().mConfigBean.url
					+ "/m/mapp/pay?sid="
					+ PayUtils.getInstance().getArgs().sid + "&pay_type="
					+ payType + "&token=" + LoginUtils.getInstance().currToken;
		}
		// keep the token out of the log
		String loggedUrl = urlString;
		// Everything from "&token=" to the end is cut off; when the marker is absent, for example
		// with an empty URL, the whole string is logged.
		int tokenIndex = loggedUrl.indexOf("&token=");
		if (tokenIndex >= 0) {
			loggedUrl = loggedUrl.substring(0, tokenIndex);
		}
		Log.e("url", "\u7b2c\u4e09\u65b9\u652f\u4ed8\u7684\u5b8c\u6210url=" + loggedUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FBUtils.initFb(this);
		if (isFirstEntry) {
			initArgs();
			boolean isConnected = HttpUtils
					.isNetworkAvailable(getApplicationContext());

			if (isConnected) {
				// The network state is checked again here, separately from the check in loading,
				// so an offline start shows two toasts and loads nothing.
				webView.loadUrl(urlString);
				webView.requestFocus();
			} else {

				DialogUtils.showToast(getApplicationContext(), "\u8bf7\u5148\u8fde\u63a5\u7f51\u7edc");
			}

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		this.isFirstEntry = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulls the view and the URL and dismisses the dialog so that nothing keeps running after
		// the window is gone.
		webView = null;
		urlString = null;
		if (httpLoadingDialog != null) {

			httpLoadingDialog.dismiss();
			httpLoadingDialog = null;
		}

	}

	private boolean isPayServerPage(String pageUrl) {
		if (pageUrl == null || LoginUtils.getInstance().mConfigBean == null) {
			return false;
		}
		// Only the hosts are compared, ignoring case; scheme, port and path are not checked. A URL
		// without a host yields null and the check fails.
		String payHost = Uri.parse(LoginUtils.getInstance().mConfigBean.url).getHost();
		String pageHost = Uri.parse(pageUrl).getHost();
		return payHost != null && pageHost != null
				&& payHost.equalsIgnoreCase(pageHost);
	}

	final class DemoJavaScriptInterface {

		@JavascriptInterface
		public void onPayFinished(int status) {

			// A report from a page on any other host is ignored, and the activity stays open.
			if (!isPayServerPage(currentPageUrl)) {
				return;
			}
			if (mPayCallbackInterface != null) {
				// Only status 1 counts as success; every other value is reported as a failure. The
				// activity finishes even when no callback is set.
				if (status == 1) {
					mPayCallbackInterface.onPaySuccess();
				} else {
					mPayCallbackInterface.onPayFailure();
				}
			}
			PayWebActivity.this.finish();
		}
	}
}
