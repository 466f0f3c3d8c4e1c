package starts;

import com.dalmeren.SdkTestBase;
import com.dalmeren.com.kingnet.fbsdk.utils.LoginUtils;
import com.dalmeren.com.main.Test;

/**
 * Starts the Unity bridge activity and does Unity's part: Init and ShowLogin; then the player
 * taps the tourist login. Each UnitySendMessage is printed by the Unity stand-in.
 */
public class UnityBridgeStart extends SdkTestBase {

    @org.junit.Test
    public void run() {
        Test unity = start(Test.class);
        unity.Init("GameObject");
        unity.ShowLogin();
        DemoAppStart.printButtons("Login dialog", latestDialog().getWindow().getDecorView());
        latestDialog().findViewById(id("login_init_btn")).performClick();
        waitUntil("login", () -> !LoginUtils.getInstance().currToken.isEmpty());
    }
}
