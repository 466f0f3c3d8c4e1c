package starts;

import android.view.ViewGroup;

import com.dalmeren.SdkTestBase;
import com.example.updategameapp.MainActivity;

import org.junit.Test;

/** Starts the game updater (a Unity player activity) and prints what it shows. */
public class UpdaterStart extends SdkTestBase {

    @Test
    public void run() {
        MainActivity updater = start(MainActivity.class);
        ViewGroup content = updater.findViewById(android.R.id.content);
        System.out.println("Started " + updater.getClass().getName() + ", showing " + content.getChildAt(0).getClass().getName());
    }
}
