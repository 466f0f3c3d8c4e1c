/*
 * Checks the static helpers that the game calls outside the dialogs, one per test: appending to
 * the log file, jumping to an activity, desc teardown of LoginUtils and PayUtils, and extending a
 * Facebook session's token.
 */
package com.dalmeren.com.kingnet.fbsdk.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;

import com.dalmeren.SdkTestBase;
import com.dalmeren.com.facebook.LegacyHelper;
import com.dalmeren.com.facebook.Session;
import com.dalmeren.com.facebook.SessionState;
import com.dalmeren.com.kingnet.fbsdk.MainActivity;
import com.dalmeren.com.kingnet.fbsdk.SDKProtocolActivity;
import com.dalmeren.com.kingnet.fbsdk.bean.PayArgs;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/** The SDK's public helpers that the game calls outside the dialogs. */
public class HelpersTest extends SdkTestBase {

    @Test
    public void save2LogAppendsLines() throws Exception {
        LoginUtils.save2Log("first");
        LoginUtils.save2Log("second");
        File log = new File(Environment.getExternalStorageDirectory(), "facebook_log.txt");
        // Each call appends its text plus CRLF to facebook_log.txt in external storage, so two
        // calls leave both lines in call order.
        assertEquals("first\r\nsecond\r\n", new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void jump2LoginStartsTheGivenActivity() {
        MainActivity activity = start(MainActivity.class);
        LoginUtils.getInstance().jump2Login(activity, SDKProtocolActivity.class);
        assertEquals(SDKProtocolActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void descClosesDialogsAndDropsState() {
        start(MainActivity.class);
        Dialog dialog = latestDialog();
        LoginUtils loginUtils = LoginUtils.getInstance();
        // desc closes the first-login dialog and drops the singleton, so getInstance afterwards
        // builds a fresh LoginUtils whose mConfigBean is null.
        loginUtils.desc();
        assertFalse(dialog.isShowing());
        assertNotSame(loginUtils, LoginUtils.getInstance());
        assertNull(LoginUtils.getInstance().mConfigBean);

        PayUtils.getInstance().initPayArgs(app(), new PayArgs());
        // PayUtils.desc likewise drops the PayArgs that initPayArgs stored.
        PayUtils.getInstance().desc();
        assertNull(PayUtils.getInstance().getArgs());
    }

    @Test
    public void extendTokenCompletedTakesTheBundlesToken() {
        final Session session = Session.openActiveSession(string("app_id"), Arrays.asList("email"), null);
        // The session must be open before the extension is applied.
        waitUntil("sign-in", session::isOpened);
        Bundle bundle = new Bundle();
        bundle.putString("access_token", "extended-token");
        // The bundle's access_token replaces the session's token, and the state moves to
        // OPENED_TOKEN_UPDATED.
        LegacyHelper.extendTokenCompleted(session, bundle);
        assertEquals("extended-token", session.getAccessToken());
        assertEquals(SessionState.OPENED_TOKEN_UPDATED, session.getState());
    }
}
