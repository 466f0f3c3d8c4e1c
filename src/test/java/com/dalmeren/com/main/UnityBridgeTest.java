/*
 * Exercises the Test activity's methods that Unity scripts call and checks their results in
 * Robolectric's log, where each UnitySendMessage appears under that tag as the game object name,
 * the method name and the argument, separated by spaces. The @Before method starts the activity
 * and calls Init with Game, so every message checked is addressed to Game. SDKCallBack messages
 * are JSON packages told apart by msgType; these tests use 0 for login, 1 for logout and 2 for
 * pay. The server's recorded posts show what photo sharing and feed publishing send.
 */
package com.dalmeren.com.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ListView;

import com.dalmeren.SdkTestBase;
import com.dalmeren.com.facebook.Session;
import com.dalmeren.com.kingnet.fbsdk.SDKPayActivity;
import com.dalmeren.com.kingnet.fbsdk.UserCenterActivity;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls Test's public methods as Unity's scripts do, and reads what it sends to the game object. */
public class UnityBridgeTest extends SdkTestBase {
    /**
     * Created afresh before each test by startUnity.
     */
    private Test unity;

    @Before
    public void startUnity() {
        unity = start(Test.class);
        // Init names the game object; sent matches only messages addressed to Game.
        unity.Init("Game");
    }

    /** The arguments of each UnitySendMessage to the game object's method, in order. */
    private static List<String> sent(String method) {
        List<String> arguments = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            // The log text is "Game " + method + " " + argument, so the argument starts
            // method.length() + 6 characters in: 4 for Game and 2 for the spaces. For SDKCallBack
            // that is 11 + 6 = 17.
            if (item.msg.startsWith("Game " + method + " ")) arguments.add(item.msg.substring(method.length() + 6));
        }
        return arguments;
    }

    private static List<JSONObject> packages(String msgType) throws Exception {
        List<JSONObject> packages = new ArrayList<JSONObject>();
        for (String json : sent("SDKCallBack")) {
            JSONObject pac = new JSONObject(json);
            // msgType is compared as a string, so a package whose msgType is missing makes
            // getString throw and fails the test.
            if (pac.getString("msgType").equals(msgType)) packages.add(pac);
        }
        return packages;
    }

    private void touristLogin() throws Exception {
        unity.ShowLogin();
        latestDialog().findViewById(id("login_init_btn")).performClick();
        // currToken stays empty until the login answer has been applied.
        waitUntil("login", () -> !LoginUtils.getInstance().currToken.isEmpty());
    }

    /** The post that follows the first {@code before} ones. */
    private Map<String, String> waitForPost(final String path, final int before) {
        // server.posts grows in arrival order, so index before is the first post made after the
        // count was taken.
        waitUntil(path + " post", () -> server.posts.size() > before);
        Map<String, String> post = server.posts.get(before);
        assertEquals(path, post.get("path"));
        return post;
    }

    @org.junit.Test
    public void showLoginSendsLoginPackage() throws Exception {
        touristLogin();
        // The first msgType 0 package belongs to this login; its userId and sessionOrToken mirror
        // LoginUtils.
        JSONObject pac = packages("0").get(0);
        assertEquals(LoginUtils.getInstance().currUserName, pac.getString("userId"));
        assertEquals(LoginUtils.getInstance().currToken, pac.getString("sessionOrToken"));
        assertEquals("0", pac.getString("platformType"));
    }

    @org.junit.Test
    public void paySendsPayPackageWithSiteAndOrder() throws Exception {
        touristLogin();
        server.setPaid(true);
        // The site id 705 passed to Pay comes back as the 705| prefix of the amount in the msgType
        // 2 package.
        unity.Pay("openuid1", "uid1", "http://game.example/callback", "705", "res9");
        Intent intent = nextStartedActivity();
        assertEquals(SDKPayActivity.class.getName(), intent.getComponent().getClassName());
        final SDKPayActivity pay = start(SDKPayActivity.class, intent);
        ((ListView) pay.findViewById(id("paychannel_listview"))).performItemClick(null, 0, 0);
        waitUntil("pay", pay::isFinishing);
        assertTrue(packages("2").get(0).getString("amount").startsWith("705|"));
    }

    @org.junit.Test
    public void logoutSendsLogoutAndReLoginLogsInAgain() throws Exception {
        touristLogin();
        unity.Logout();
        assertEquals(1, packages("1").size());
        unity.ReLogin();
        latestDialog().findViewById(id("login_btn")).performClick();
        // Three messages in all: the first login, the logout, and the second login, which makes
        // two msgType 0 packages.
        waitUntil("second login", () -> sent("SDKCallBack").size() == 3);
        assertEquals(2, packages("0").size());
    }

    @org.junit.Test
    public void shareUploadsPhotoWithMessageAndReportsUploadError() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, so the photo upload carries a non-empty picture.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        int before = server.posts.size();
        unity.UnityCallShareFacebook("Title", "Look at this", png.toByteArray());
        Map<String, String> post = waitForPost("me/photos", before);
        assertEquals("Look at this", post.get("message"));
        assertFalse(post.get("picture").isEmpty());
        waitUntil("share callback", () -> sent("ShareCallback").size() == 1);
        assertEquals("true", sent("ShareCallback").get(0));
        // After the share, the active session is no longer open.
        assertFalse(Session.getActiveSession().isOpened());

        // An empty byte array gives no picture, and ShareCallback reports false.
        unity.UnityCallShareFacebook("Title", "No picture", new byte[0]);
        waitUntil("share callback", () -> sent("ShareCallback").size() == 2);
        assertEquals("false", sent("ShareCallback").get(1));
    }

    @org.junit.Test
    public void publishToFeedPostsMessageAndPicture() {
        unity.FbLogin();
        waitUntil("sign-in", () -> Session.getActiveSession().isOpened());
        int before = server.posts.size();
        unity.PublishToFeedInBackground(new byte[] {1, 2, 3}, "Hello feed");
        Map<String, String> post = waitForPost("feed", before);
        assertEquals("Hello feed", post.get("message"));
        // The feed bytes 1, 2, 3 arrive base64-encoded as AQID.
        assertEquals("AQID", post.get("picture"));
    }

    @org.junit.Test
    public void keyHashToastAndUserCenter() throws Exception {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.dalmeren");
        // The package's signature is replaced so the expected hash is known: the SHA digest of
        // bytes 1, 2, 3, base64-encoded with flags 0, which also appends a newline.
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        unity.GetKeyHash();
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(new byte[] {1, 2, 3}), 0);
        assertEquals("FaceBook HashKey:" + hash, ShadowToast.getTextOfLatestToast());

        touristLogin();
        // ShowUserCenter opens UserCenterActivity only after the settings answer has set
        // is_ucenter to 1.
        waitUntil("user center setting", () -> LoginUtils.getInstance().is_ucenter == 1);
        unity.ShowUserCenter();
        assertEquals(UserCenterActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
