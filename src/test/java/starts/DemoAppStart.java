/*
 * Launches the demo MainActivity and prints the text of every Button in its latest dialog's view
 * tree to standard output.
 */
package starts;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalmeren.SdkTestBase;
import com.dalmeren.com.kingnet.fbsdk.MainActivity;

import org.junit.Test;

/** Starts the demo app against the stand-in server and prints its first-login dialog's buttons. */
public class DemoAppStart extends SdkTestBase {

    /**
     * Walks the tree depth-first; a Button is a TextView, not a ViewGroup, so it is printed but
     * never descended into.
     */
    static void printButtons(String title, View view) {
        if (view instanceof Button) System.out.println(title + " button: " + ((Button) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(title, ((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void run() {
        start(MainActivity.class);
        Dialog dialog = latestDialog();
        printButtons("First-login dialog", dialog.getWindow().getDecorView());
    }
}
