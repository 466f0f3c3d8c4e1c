/*
 * Base for the SDK's Robolectric tests. Before each test it starts a local HTTP server on
 * StandInServer.PORT and fixes the device id. After each test it destroys every activity it
 * launched, resets the LoginUtils and PayUtils singletons and restores the server's switches.
 * Tests start activities through start or launch so that cleanup can find them. They use waitUntil
 * so that HTTP answers from worker threads reach the main looper.
 */
package com.dalmeren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.dalmeren.com.kingnet.fbsdk.utils.HttpUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;
import com.dalmeren.com.kingnet.fbsdk.utils.PayUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test on Robolectric against the stand-in server, and leaves the SDK's singletons clean. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Loopback address of the local test server; a test checks that the SDK's configured url
     * equals it.
     */
    protected static final String URL = "http://127.0.0.1:" + StandInServer.PORT;
    protected StandInServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // A fixed ANDROID_ID gives one predictable tourist account, which the tests reach by
        // logging in as device1@tourist.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
    }

    @After
    public void cleanUp() {
        // Each activity goes through pause, stop and destroy, in that order, before the singletons
        // are reset.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Reset here because the singletons live on from one test to the next.
        LoginUtils.getInstance().desc();
        PayUtils.getInstance().desc();
        // Returns to the values other tests rely on: isCustom 0, isUcenter 1 and nothing paid.
        server.isCustom = 0;
        server.isUcenter = 1;
        server.setPaid(false);
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the activity that comes back is already resumed
        // and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so that cleanUp can tear it down.
        controllers.add(controller);
        return controller;
    }

    /** Runs the main thread's messages until the condition holds, for at most ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper delivers the Handler messages posted by HTTP worker threads;
            // the condition is checked only afterwards so that it sees their effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that is met right at the deadline still
            // passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // A short pause gives the worker threads time between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static int id(String name) {
        // Looks ids up by name, as ResourceUtil does, so tests use the same names as the SDK, such
        // as login_btn.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Dialog dialog, String name) {
        return (V) dialog.findViewById(id(name));
    }

    protected static String string(String name) {
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Calls the platform server as the SDK does; returns its msg. */
    protected static JSONObject call(String call, String... keysAndValues) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // Reads keysAndValues in pairs; for example, ("account","a","password","b") gives
        // {account=a, password=b}.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        // An answer without a msg object throws JSONException, which fails the test.
        return new JSONObject(HttpUtils.doPost(URL + "/m/mapp/" + call, params)).getJSONObject("msg");
    }
}
