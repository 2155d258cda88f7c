package tormebex.widgetpokemon;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as the launcher does, and prints what the credits screen
 * shows. Run by: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int[] ids = {R.id.lblCredits, R.id.lblEmail, R.id.lblURLWebsite, R.id.lblURLMarket, R.id.lblURLGooglePlus};
        for (int id : ids) {
            System.out.println(((TextView)activity.findViewById(id)).getText());
        }
    }
}
