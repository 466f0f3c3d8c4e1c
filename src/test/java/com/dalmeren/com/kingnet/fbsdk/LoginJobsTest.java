/*
 * Drives the login, register, bind and Facebook flows through MainActivity's dialogs the way a
 * user would, by typing into and clicking views found by resource name. Results are checked in
 * three places: the LoginUtils singleton, the login SharedPreferences (account_user, account_token
 * and hasloginrecord), and the test server. Any step that waits on a server answer goes through
 * waitUntil, while local input checks are asserted at once. Accounts are prepared beforehand,
 * either directly on the server with call or as saved records with saveRecord.
 */
package com.dalmeren.com.kingnet.fbsdk;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeren.SdkTestBase;
import com.dalmeren.com.facebook.Session;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginJobsTest extends SdkTestBase {

    /**
     * A name that the dialog lacks makes view return null, so the click throws.
     */
    private static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
    }

    private static void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    /**
     * The dialog's error line, where both local checks and server refusals appear.
     */
    private static String error(Dialog dialog) {
        return ((TextView) view(dialog, "error_tv")).getText().toString();
    }

    /**
     * Scans the logs under the tag callback for the exact message "onLoginSuccess ,kingnetid ="
     * followed by the id.
     */
    private static boolean demoCallbackGot(String kingnetid) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("callback")) {
            if (item.msg.equals("onLoginSuccess ,kingnetid =" + kingnetid)) return true;
        }
        return false;
    }

    /**
     * Seeds a saved record as comma-joined lists, with each account and its token at the same
     * position; the tests that seed one expect the saved-account dialog on start.
     */
    private static void saveRecord(String accounts, String tokens) {
        prefs().edit().putString("account_user", accounts).putString("account_token", tokens)
                .putBoolean("hasloginrecord", true).commit();
    }

    /** Logs in on the account login dialog, the latest one, with the password "pw". */
    private static void logInAs(String name) {
        final Dialog login = latestDialog();
        type(login, "login_name_et", name);
        type(login, "login_pwd_et", "pw");
        click(login, "login_btn");
        // The dialog closing is the sign that the server accepted the login.
        waitUntil("login as " + name, () -> !login.isShowing());
    }

    @Test
    public void startShowsFirstLoginDialogAndTakesServerSettings() {
        // With isCustom 1 on the server, the SDK's is_custom should follow.
        server.isCustom = 1;
        start(MainActivity.class);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(view(dialog, "login_init_btn"));
        assertNotNull(view(dialog, "fackbook_login_btn"));
        final LoginUtils loginUtils = LoginUtils.getInstance();
        // The url is checked at once, while is_custom and app_secret are awaited; the secret is
        // expected per device locale, for example demo_secret_en_US.
        assertEquals(URL, loginUtils.mConfigBean.url);
        waitUntil("customMade and getEnv", () -> loginUtils.is_custom == 1
                && loginUtils.mConfigBean.app_secret.equals("demo_secret_" + Locale.getDefault()));
        assertEquals(1, loginUtils.is_ucenter);
    }

    @Test
    public void touristLoginSavesAccountAndToken() {
        start(MainActivity.class);
        Dialog dialog = latestDialog();
        click(dialog, "login_init_btn");
        // hasloginrecord turning true marks the tourist login as finished and saved.
        waitUntil("tourist login", () -> prefs().getBoolean("hasloginrecord", false));
        LoginUtils loginUtils = LoginUtils.getInstance();
        assertTrue(demoCallbackGot(loginUtils.currUserName));
        // A tourist is saved as the tourist label, a space and its kingnetid, not as the device
        // id.
        assertEquals(string("com_kingnet_fbsdk_tourist_text") + " " + loginUtils.currUserName,
                prefs().getString("account_user", ""));
        assertEquals(loginUtils.currToken, prefs().getString("account_token", ""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void accountLoginAsksForNameAndPassword() {
        start(MainActivity.class);
        click(latestDialog(), "login_btn");
        Dialog login = latestDialog();
        // These checks are asserted without waiting: an empty name is reported first, then, once a
        // name is typed, an empty password.
        click(login, "login_btn");
        assertEquals(string("com_kingnet_fbsdk_username_null_text"), error(login));
        type(login, "login_name_et", "someone@example.com");
        click(login, "login_btn");
        assertEquals(string("com_kingnet_fbsdk_pwd_null_text"), error(login));
    }

    @Test
    public void accountLoginShowsServerRefusalThenLogsIn() throws Exception {
        // Registers directly on the server, so only the login goes through the dialog.
        JSONObject ann = call("register", "account", "ann@example.com", "password", "secret1");
        start(MainActivity.class);
        click(latestDialog(), "login_btn");
        final Dialog login = latestDialog();
        type(login, "login_name_et", "ann@example.com");
        type(login, "login_pwd_et", "wrong");
        click(login, "login_btn");
        // Expects the server's refusal text in the error line, and the dialog to stay open for a
        // retry.
        waitUntil("refusal", () -> error(login).equals("wrong password"));
        type(login, "login_pwd_et", "secret1");
        click(login, "login_btn");
        waitUntil("login", () -> !login.isShowing());
        // currUserName holds the kingnetid, while the saved account is the e-mail that was typed.
        assertEquals(ann.getString("kingnetid"), LoginUtils.getInstance().currUserName);
        assertEquals("ann@example.com", prefs().getString("account_user", ""));
        assertEquals(LoginUtils.getInstance().currToken, prefs().getString("account_token", ""));
    }

    @Test
    public void touristLoginFromAnOlderFirstLoginDialogKeepsTokensInStep() throws Exception {
        call("register", "account", "kim@example.com", "password", "pw");
        MainActivity activity = start(MainActivity.class);
        final Dialog first = latestDialog();
        // Opens a second dialog while the first-login dialog from start is still open.
        LoginUtils.getInstance().login(activity);
        click(latestDialog(), "login_btn");
        logInAs("kim@example.com");
        String kimToken = LoginUtils.getInstance().currToken;
        // A tourist login from the older dialog must put its new token ahead of the account's
        // token, keeping account_token in the same order as account_user.
        click(first, "login_init_btn");
        waitUntil("tourist login", () -> !first.isShowing());
        assertEquals(LoginUtils.getInstance().currToken + "," + kimToken, prefs().getString("account_token", ""));
    }

    @Test
    public void accountLoginTellsApartNamesThatHoldOneAnother() throws Exception {
        call("register", "account", "jo@example.com", "password", "pw");
        call("register", "account", "ajo@example.com", "password", "pw");
        // One name is the other with a letter in front, and the longer one is saved first.
        saveRecord("ajo@example.com", "t1");
        MainActivity activity = start(MainActivity.class);
        String[] names = {"jo@example.com", "ajo@example.com"};
        String[] tokens = new String[2];
        for (int i = 0; i < 2; i++) {
            // Position 1 + i hits the other-account row each time, because the list grows by one
            // entry after the first login.
            if (i > 0) LoginUtils.getInstance().login(activity);
            Dialog dialog = latestDialog();
            click(dialog, "select_icon_iv");
            ((ListView) view(dialog, "account_listview")).performItemClick(null, 1 + i, 1 + i);
            logInAs(names[i]);
            tokens[i] = LoginUtils.getInstance().currToken;
        }
        // Logging in as the saved longer name must update its own entry in place and not be
        // mistaken for the shorter name it contains: the order stays shorter name first, each with
        // its own latest token.
        assertEquals("jo@example.com,ajo@example.com", prefs().getString("account_user", ""));
        assertEquals(tokens[0] + "," + tokens[1], prefs().getString("account_token", ""));
    }

    @Test
    public void registerChecksEachField() {
        start(MainActivity.class);
        click(latestDialog(), "register_btn");
        Dialog reg = latestDialog();
        // Checks run in this order: an empty name, a name that is not an e-mail, an empty
        // password, then passwords that differ; each error appears at once.
        click(reg, "reg_bind_btn");
        assertEquals(string("com_kingnet_fbsdk_username_null_text"), error(reg));
        type(reg, "reg_name_et", "bob");
        click(reg, "reg_bind_btn");
        assertEquals(string("com_kingnet_fbsdk_email_reg_only_text"), error(reg));
        type(reg, "reg_name_et", "bob@example.com");
        click(reg, "reg_bind_btn");
        assertEquals(string("com_kingnet_fbsdk_pwd_null_text"), error(reg));
        type(reg, "reg_pwd_et", "one");
        type(reg, "reg_pwd_again_ed", "two");
        click(reg, "reg_bind_btn");
        assertEquals(string("com_kingnet_fbsdk_pwd_not_same_text"), error(reg));
    }

    @Test
    public void registerRefusesTakenAccountThenRegistersAndLogsIn() throws Exception {
        // Takes the account on the server first, so the dialog's first attempt is refused.
        call("register", "account", "dave@example.com", "password", "pw");
        start(MainActivity.class);
        click(latestDialog(), "register_btn");
        final Dialog reg = latestDialog();
        type(reg, "reg_name_et", "dave@example.com");
        type(reg, "reg_pwd_et", "pw");
        type(reg, "reg_pwd_again_ed", "pw");
        // The second attempt changes only the name, so a new account registers and logs in.
        click(reg, "reg_bind_btn");
        waitUntil("refusal", () -> error(reg).equals("this account exists already"));
        type(reg, "reg_name_et", "carl@example.com");
        click(reg, "reg_bind_btn");
        waitUntil("register", () -> !reg.isShowing());
        assertEquals("carl@example.com", prefs().getString("account_user", ""));
        assertTrue(prefs().getBoolean("hasloginrecord", false));
        // The kingnetid from a direct password login must match the one the dialog stored.
        assertEquals(call("login", "account", "carl@example.com", "password", "pw").getString("kingnetid"),
                LoginUtils.getInstance().currUserName);
    }

    @Test
    public void loggedInDialogListsSavedAccountsAndOtherOpensLogin() {
        // Two saved accounts plus the other-account row make three entries, with that row last at
        // index 2; the label shows the first saved account.
        saveRecord("eve@example.com,Tourist 10001", "t1,t2");
        start(MainActivity.class);
        Dialog dialog = latestDialog();
        assertEquals(string("com_kingnet_fbsdk_user_text") + " eve@example.com",
                ((TextView) view(dialog, "login_username_et")).getText().toString());
        click(dialog, "select_icon_iv");
        ListView list = view(dialog, "account_listview");
        assertEquals(android.view.View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(string("com_kingnet_fbsdk_other_text"), list.getAdapter().getItem(2));
        // Choosing that row closes this dialog and opens the account login dialog, which is
        // recognized by its password field.
        list.performItemClick(null, 2, 2);
        assertFalse(dialog.isShowing());
        assertNotNull(view(latestDialog(), "login_pwd_et"));
    }

    @Test
    public void loggedInDialogLogsInAsPickedAccount() throws Exception {
        // Prepares one saved account of each kind, in this order: an e-mail, a Facebook id made of
        // digits only, and a tourist label, with their tokens at the same positions.
        JSONObject fay = call("register", "account", "fay@example.com", "password", "pw");
        JSONObject fb = call("login", "account", "100777@facebook");
        JSONObject tourist = call("login", "account", "device1@tourist");
        saveRecord("fay@example.com,100777,Tourist " + tourist.getString("kingnetid"),
                fay.getString("token") + "," + fb.getString("token") + "," + tourist.getString("token"));
        MainActivity activity = start(MainActivity.class);
        final LoginUtils loginUtils = LoginUtils.getInstance();
        // Logs in as the account shown first, without a password, and then expects the token saved
        // at position 0 to be the session's token.
        click(latestDialog(), "login_btn");
        waitUntil("e-mail login with its token", () -> fay.optString("kingnetid").equals(loginUtils.currUserName));
        assertEquals(loginUtils.currToken, prefs().getString("account_token", "").split(",")[0]);
        String[] expected = {fb.getString("kingnetid"), tourist.getString("kingnetid")};
        // Rows 1 and 2 are chosen in turn; each login must leave the saved order as it is and put
        // the current token at the same index, for example the tourist's at index 2.
        for (int position = 1; position <= 2; position++) {
            loginUtils.login(activity);
            Dialog dialog = latestDialog();
            click(dialog, "select_icon_iv");
            ((ListView) view(dialog, "account_listview")).performItemClick(null, position, position);
            click(dialog, "login_btn");
            final String kingnetid = expected[position - 1];
            waitUntil("login of row " + position, () -> kingnetid.equals(loginUtils.currUserName));
            assertEquals(loginUtils.currToken, prefs().getString("account_token", "").split(",")[position]);
        }
        assertEquals("fay@example.com,100777,Tourist " + tourist.getString("kingnetid"),
                prefs().getString("account_user", ""));
    }

    @Test
    public void touristBindsToEmailKeepingKingnetId() throws Exception {
        // Logs in as the device's tourist first, so the saved record is that tourist.
        JSONObject tourist = call("login", "account", "device1@tourist");
        saveRecord("Tourist " + tourist.getString("kingnetid"), tourist.getString("token"));
        start(MainActivity.class);
        Dialog dialog = latestDialog();
        // With a tourist saved, the register button reads as bind, and the bind dialog hides the
        // agreement row.
        assertEquals(string("com_kingnet_fbsdk_bind_account_text"), ((Button) view(dialog, "reg_bind_btn")).getText().toString());
        click(dialog, "reg_bind_btn");
        final Dialog bind = latestDialog();
        assertEquals(android.view.View.GONE, view(bind, "reg_protocol_rlayout").getVisibility());
        type(bind, "reg_name_et", "gus@example.com");
        type(bind, "reg_pwd_et", "pw");
        type(bind, "reg_pwd_again_ed", "pw");
        click(bind, "reg_bind_btn");
        waitUntil("bind", () -> !bind.isShowing());
        // Binding replaces the saved tourist label with the e-mail and keeps the session token
        // saved.
        assertEquals(string("com_kingnet_fbsdk_bind_success_text"), ShadowToast.getTextOfLatestToast());
        assertEquals("gus@example.com", prefs().getString("account_user", ""));
        assertEquals(LoginUtils.getInstance().currToken, prefs().getString("account_token", ""));
        // The bound e-mail keeps the tourist's kingnetid, both in the session and on a later
        // password login.
        assertEquals(tourist.getString("kingnetid"), LoginUtils.getInstance().currUserName);
        assertEquals(tourist.getString("kingnetid"),
                call("login", "account", "gus@example.com", "password", "pw").getString("kingnetid"));
    }

    @Test
    public void registerFromLoggedInDialogNeedsAgreementAndShowsIt() {
        saveRecord("hal@example.com", "t1");
        start(MainActivity.class);
        // With an e-mail account saved, the same button registers instead, so the agreement row is
        // shown.
        click(latestDialog(), "reg_bind_btn");
        Dialog reg = latestDialog();
        assertEquals(android.view.View.VISIBLE, view(reg, "reg_protocol_rlayout").getVisibility());
        // Tapping the agreement row opens SDKProtocolActivity.
        click(reg, "reg_protocol_rlayout");
        assertEquals(SDKProtocolActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        ((CheckBox) view(reg, "reg_protocol_cb")).setChecked(false);
        type(reg, "reg_name_et", "ian@example.com");
        click(reg, "reg_bind_btn");
        // With the agreement unchecked, the tap is refused by a toast instead of the error line,
        // which stays empty.
        assertEquals(string("reg_protocol_argee_text"), ShadowToast.getTextOfLatestToast());
        assertEquals("", error(reg));
    }

    @Test
    public void facebookLoginSavesFacebookId() {
        start(MainActivity.class);
        Dialog dialog = latestDialog();
        // The server's fbUserId becomes the saved account, and the session token is saved like any
        // other login.
        click(dialog, "fackbook_login_btn");
        waitUntil("facebook login", () -> prefs().getBoolean("hasloginrecord", false));
        assertEquals(server.fbUserId, prefs().getString("account_user", ""));
        assertEquals(LoginUtils.getInstance().currToken, prefs().getString("account_token", ""));
        assertTrue(demoCallbackGot(LoginUtils.getInstance().currUserName));
        assertFalse(dialog.isShowing());
        // The Facebook session is expected to be left not open after the login.
        assertFalse(Session.getActiveSession().isOpened());
    }

    @Test
    public void everyResumeActivatesAppEvents() {
        // launch is used instead of start so that the test keeps the controller for pause and
        // resume.
        ActivityController<MainActivity> activity = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil("activation", () -> activations() > 0);
        final long afterFirst = activations();
        // The count must rise again after this resume, so activation is expected on every resume,
        // not only the first.
        activity.pause().resume();
        waitUntil("activation on the next resume", () -> activations() > afterFirst);
    }

    private long activations() {
        // Counts the server's activation records that were made with this app's app_id string.
        return server.activatedApps.stream().filter(string("app_id")::equals).count();
    }
}
