/*
 * Starts the main screen over a damaged database file and checks the credits text, the four link
 * labels, the banner and that the database is rebuilt with its full contents.
 */
package tormebex.widgetpokemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import tormebex.widgetpokemon.database.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Returns the target of the first link span in a label; the label's text must be a Spanned
     * holding at least one URLSpan or this throws.
     */
    private static String link(MainActivity activity, int id) {
        Spanned text = (Spanned)((TextView)activity.findViewById(id)).getText();
        return text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }

    @Test
    public void showsCreditsAndLinksAndRebuildsTheDatabase() throws Exception {
        // Built without any lifecycle step, only to get a Context for the database path.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        File dbFile = new File(DatabaseManager.getDatabasePath(activity));
        dbFile.getParentFile().mkdirs();
        // Three bytes are not a usable database, so the later queries pass only if the screen
        // replaces the file.
        java.nio.file.Files.write(dbFile.toPath(), new byte[] {1, 2, 3});

        activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Monster Widget - 1.0\n\nCopyright Example Author 2015",
                ((TextView)activity.findViewById(R.id.lblCredits)).getText().toString());
        assertEquals("mailto:" + Global.EMAIL_CONTACTO, link(activity, R.id.lblEmail));
        assertEquals(Global.URL_PAGINA, link(activity, R.id.lblURLWebsite));
        assertEquals(Global.URL_MARKET_TORMEBEX, link(activity, R.id.lblURLMarket));
        assertEquals(Global.URL_GOOGLE_PLUS, link(activity, R.id.lblURLGooglePlus));
        // The banner is added at runtime as the first child of the adMob layout.
        assertTrue(((LinearLayout)activity.findViewById(R.id.adMob)).getChildAt(0) instanceof AdView);
        // 721 monsters and Charizard as number 6 show the rebuilt file holds the full data.
        assertEquals(721, new DatabaseManager(activity).queryPokemons("name").size());
        assertEquals("Charizard", new DatabaseManager(activity).queryPokemon(6).getName());
    }
}
