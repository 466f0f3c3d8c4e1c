/*
 * Drives the demo app's payment screens in Robolectric: each test logs in as a tourist through the
 * first dialog, opens PayPlatformActivity, and then clicks buttons or list rows while the shared
 * server object decides what the backend answers. loggedInPayPlatform sets main and returns the
 * platform screen. buy starts SDKPayActivity from a captured intent and reads the latest toast
 * once the activity finishes. channelList waits for the channel dialog's adapter. Server fields
 * such as isCustom, isUcenter and setPaid must be set before the login or purchase they shape,
 * since the login copies isCustom and isUcenter into LoginUtils.
 */
package com.dalmeren.com.kingnet.fbsdk;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeren.R;
import com.dalmeren.SdkTestBase;
import com.dalmeren.com.kingnet.fbsdk.bean.PayChannelInfo;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.PayUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayJobsTest extends SdkTestBase {
    /**
     * Start of the toast for a paid order; the tests expect it to be followed by the site id 705
     * and a comma.
     */
    private static final String PAID = "\u5b98\u65b9\u652f\u4ed8\u6210\u529f";
    /**
     * Toast expected when an order comes back unpaid or when the web page reports result 0.
     */
    private static final String FAILED = "\u652f\u4ed8\u5931\u8d25";
    /**
     * Set by loggedInPayPlatform; the user center test reuses it as the context for a second
     * login.
     */
    private MainActivity main;

    /** The demo app after a tourist login, on the pay platform screen that its button opens. */
    private PayPlatformActivity loggedInPayPlatform() {
        main = start(MainActivity.class);
        // The first-login dialog's tourist button; clicking it starts the login request.
        latestDialog().findViewById(id("login_init_btn")).performClick();
        final LoginUtils loginUtils = LoginUtils.getInstance();
        // The saved login record alone is not enough, because the settings answer that sets
        // is_custom and is_ucenter may come later, and later clicks branch on those fields.
        waitUntil("login and settings", () -> prefs().getBoolean("hasloginrecord", false)
                && loginUtils.is_custom == server.isCustom && loginUtils.is_ucenter == server.isUcenter);
        main.findViewById(R.id.btn).performClick();
        // nextStartedActivity returns the intent that the click queued; Robolectric does not
        // launch it, so it is started here by hand.
        return start(PayPlatformActivity.class, nextStartedActivity());
    }

    /** Buys the row of SDKPayActivity's list; returns the toast that the pay callback showed. */
    private String buy(Intent intent, int row, int rows) {
        final SDKPayActivity pay = start(SDKPayActivity.class, intent);
        ListView list = pay.findViewById(id("paychannel_listview"));
        // Checks the row count first, so a wrong channel list fails here rather than at the click.
        assertEquals(rows, list.getAdapter().getCount());
        // The row is passed as both position and id, with no row view.
        list.performItemClick(null, row, row);
        // The toast is read only after the activity has finished, which happens once the order
        // answer has been handled.
        waitUntil("order answer", pay::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    private ListView channelList() {
        final ListView list = view(latestDialog(), "paychannel_listview");
        // The adapter stays null until the channel answer arrives.
        waitUntil("channels", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void officialPayReportsUnpaidThenPaid() {
        PayPlatformActivity platform = loggedInPayPlatform();
        platform.findViewById(R.id.btn).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(SDKPayActivity.class.getName(), intent.getComponent().getClassName());
        // With the server unpaid, buying row 0 of a one-row list gives FAILED; after setPaid(true)
        // the same intent gives PAID followed by 705 and a comma.
        assertEquals(FAILED, buy(intent, 0, 1));
        server.setPaid(true);
        assertTrue(buy(intent, 0, 1).startsWith(PAID + "705,"));
    }

    @Test
    public void channelPayListsServerChannelsAndOpensEachKind() {
        // With isCustom set to 1, the pay button opens the channel dialog instead of starting
        // SDKPayActivity directly, as the first test does.
        server.isCustom = 1;
        server.setPaid(true);
        PayPlatformActivity platform = loggedInPayPlatform();
        platform.findViewById(R.id.btn).performClick();
        assertTrue(((TextView) view(latestDialog(), "user_name_tv")).getText().toString().contains("2430440"));
        ListView list = channelList();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent intent = nextStartedActivity();
        assertEquals(SDKPayActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen channel reaches SDKPayActivity as the serializable extra taocan; its second
        // package has id 102, and buy then picks that row out of two.
        PayChannelInfo channel = (PayChannelInfo) intent.getSerializableExtra("taocan");
        assertEquals("102", channel.taocan.get(1).id);
        assertTrue(buy(intent, 1, 2).startsWith(PAID + "705,"));

        // Opening the dialog again gives a fresh list; row 1 is a web channel, which starts
        // PayWebActivity with payurl web instead of SDKPayActivity.
        platform.findViewById(R.id.btn).performClick();
        channelList().performItemClick(null, 1, 1);
        intent = nextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("web", intent.getStringExtra("payurl"));
    }

    @Test
    public void channelListStaysEmptyForUnknownTokenAndAnswerAfterDescIsDropped() {
        server.isCustom = 1;
        PayPlatformActivity platform = loggedInPayPlatform();
        // Keeps the valid token so that the second half of the test can restore it.
        String token = LoginUtils.getInstance().currToken;
        LoginUtils.getInstance().currToken = "stale";
        platform.findViewById(R.id.btn).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The loading dialog sits just under the channel dialog, second from the end of the shown
        // list; once it closes, the channel answer has been handled.
        final Dialog loading = shown.get(shown.size() - 2);
        waitUntil("channel answer", () -> !loading.isShowing());
        // An unknown token leaves the adapter unset, not set to an empty list.
        assertNull(((ListView) view(latestDialog(), "paychannel_listview")).getAdapter());

        LoginUtils.getInstance().currToken = token;
        platform.findViewById(R.id.btn).performClick();
        shown = ShadowDialog.getShownDialogs();
        final Dialog pending = shown.get(shown.size() - 2);
        // desc drops PayUtils' state while the channel request is still pending; the loading
        // dialog must still close when the answer comes.
        PayUtils.getInstance().desc();
        waitUntil("channel answer after desc", () -> !pending.isShowing());
    }

    @Test
    public void webPayLoadsPayPageAndTakesResultOnlyFromPayHost() {
        PayPlatformActivity platform = loggedInPayPlatform();
        platform.findViewById(R.id.btn).performClick();
        // Built by hand so that payurl is exactly web; the loaded page is then URL plus the sid
        // 705, pay_type web and the current token.
        Intent intent = new Intent(platform, PayWebActivity.class).putExtra("payurl", "web");
        PayWebActivity web = start(PayWebActivity.class, intent);
        WebView webView = web.findViewById(id("webview"));
        String page = shadowOf(webView).getLastLoadedUrl();
        assertEquals(URL + "/m/mapp/pay?sid=705&pay_type=web&token=" + LoginUtils.getInstance().currToken, page);
        PayWebActivity.DemoJavaScriptInterface bridge =
                (PayWebActivity.DemoJavaScriptInterface) shadowOf(webView).getJavascriptInterface("android_pay");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A page on another host is started first, so the following onPayFinished must be ignored
        // and the activity stays open.
        client.onPageStarted(webView, "http://elsewhere.example/m/mapp/pay", null);
        bridge.onPayFinished(1);
        assertFalse(web.isFinishing());
        // Once the pay page itself has started, the same call finishes the activity and shows a
        // success toast.
        client.onPageStarted(webView, page, null);
        bridge.onPayFinished(1);
        assertTrue(web.isFinishing());
        assertEquals("\u652f\u4ed8\u6210\u529f", ShadowToast.getTextOfLatestToast());

        web = start(PayWebActivity.class, intent);
        webView = web.findViewById(id("webview"));
        // The new activity needs its own onPageStarted for the pay page before result 0 counts,
        // giving FAILED.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        ((PayWebActivity.DemoJavaScriptInterface) shadowOf(webView).getJavascriptInterface("android_pay")).onPayFinished(0);
        assertTrue(web.isFinishing());
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userCenterOpensOnlyWhenEnabledAndLogsOut() {
        // With isUcenter set to 0, the user center button starts nothing.
        server.isUcenter = 0;
        server.isCustom = 1;
        PayPlatformActivity platform = loggedInPayPlatform();
        platform.findViewById(R.id.btn2).performClick();
        assertNull(nextStartedActivity());

        server.isUcenter = 1;
        // Logging in again is what pulls the new isUcenter value into LoginUtils.
        LoginUtils.getInstance().login(main);
        waitUntil("user center setting", () -> LoginUtils.getInstance().is_ucenter == 1);
        platform.findViewById(R.id.btn2).performClick();
        UserCenterActivity center = start(UserCenterActivity.class, nextStartedActivity());
        assertTrue(((TextView) center.findViewById(id("user_name_tv"))).getText().toString()
                .endsWith(":" + LoginUtils.getInstance().currUserName));
        Dialog before = latestDialog();
        center.findViewById(id("logout_btn")).performClick();
        assertTrue(center.isFinishing());
        // Logout finishes the user center and shows a new dialog, distinct from the one that was
        // latest before.
        assertTrue(latestDialog() != before && latestDialog().isShowing());
    }

    @Test
    public void logoutOnPayPlatformLogsInAgainWithTheNewAccountList() {
        PayPlatformActivity platform = loggedInPayPlatform();
        final LoginUtils loginUtils = LoginUtils.getInstance();
        String kingnetid = loginUtils.currUserName;
        final String token = loginUtils.currToken;
        // btn3 logs out from the platform screen, which finishes it and leaves the logged-in
        // account dialog as the latest dialog.
        platform.findViewById(R.id.btn3).performClick();
        assertTrue(platform.isFinishing());
        Dialog loggedIn = latestDialog();
        loggedIn.findViewById(id("select_icon_iv")).performClick();
        // select_icon_iv opens the account list, which must hold two entries at this point.
        assertEquals(2, ((ListView) view(loggedIn, "account_listview")).getAdapter().getCount());
        loggedIn.findViewById(id("login_btn")).performClick();
        // Only a changed token proves that a second login happened; the user name stays the same
        // because the account shown by default is the one logged in.
        waitUntil("login again", () -> !token.equals(loginUtils.currToken));
        assertEquals(kingnetid, loginUtils.currUserName);
    }
}
