/*
 * Drives the widget configuration screen through its launch, its list of monsters and its two
 * buttons, and checks what each button leaves in the shared preferences and in the activity
 * result. Setup binds a widget id to the receiver, starts the screen with the configure action for
 * that id and waits for the list to fill. Each test then reads the settings back under keys that
 * end in the widget id.
 */
package tormebex.widgetpokemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityConfigWidgetTest {
    /**
     * Bound to the receiver in setup so the app widget manager knows this id and can draw it.
     */
    private static final int WIDGET_ID = 5;
    private ActivityConfigWidget activity;
    private Spinner cmbPokemons;

    @Before
    public void startForANewWidget() throws InterruptedException {
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .bindAppWidgetId(WIDGET_ID, new ComponentName(RuntimeEnvironment.getApplication(), ReceiverWidget.class));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        activity = Robolectric.buildActivity(ActivityConfigWidget.class, intent).setup().get();
        cmbPokemons = (Spinner)activity.findViewById(R.id.cmbPokemons);
        // Gives the list up to about 5 seconds (500 × 10 ms) to get its adapter, idling the main
        // looper on each pass so work posted back to it can run; the loop stops as soon as the
        // adapter is set.
        for (int i = 0; i < 500 && cmbPokemons.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // By the time the list is filled, the latest dialog must be the progress dialog and it
        // must already be dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertFalse(dialog.isShowing());
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("widget_preferences", Activity.MODE_PRIVATE);
    }

    @Test
    public void listsThePromptThenEveryMonsterByName() {
        // 722 items are the prompt at position 0 plus 721 monsters, sorted by name and shown as
        // "Name (number)".
        assertEquals(722, cmbPokemons.getCount());
        assertEquals(activity.getString(R.string.activity_config_lbl_select_pokemon), cmbPokemons.getItemAtPosition(0));
        assertEquals("Abomasnow (460)", cmbPokemons.getItemAtPosition(1));
        assertEquals("Zygarde (718)", cmbPokemons.getItemAtPosition(721));
    }

    @Test
    public void okStoresTheChosenMonsterDrawsAndReturnsTheId() {
        int position = 1;
        // Searches from position 1, past the prompt, because the sorted order puts Pikachu at no
        // fixed place.
        while (!"Pikachu (25)".equals(cmbPokemons.getItemAtPosition(position))) {
            position++;
        }
        cmbPokemons.setSelection(position);
        activity.btnOk_Click(null);

        // A chosen monster stores random as false, and a new widget starts inside the ball, which
        // the drawn widget shows with its info layout gone.
        assertEquals(25, preferences().getInt("pk_number_" + WIDGET_ID, -1));
        assertEquals("Pikachu", preferences().getString("pk_name_" + WIDGET_ID, null));
        assertFalse(preferences().getBoolean("random_" + WIDGET_ID, true));
        assertTrue(preferences().getBoolean("in_pokeball_" + WIDGET_ID, false));
        View widget = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(WIDGET_ID);
        assertEquals(View.GONE, widget.findViewById(R.id.lytInfo).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent must carry the widget id back, as the app widget configure action
        // requires.
        assertEquals(WIDGET_ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okOnThePromptStoresARandomWidget() {
        // Nothing is selected, so the prompt at position 0 stays chosen and the widget becomes
        // random with a number from 1 to 721.
        activity.btnOk_Click(null);

        assertTrue(preferences().getBoolean("random_" + WIDGET_ID, false));
        int number = preferences().getInt("pk_number_" + WIDGET_ID, -1);
        assertTrue(number >= 1 && number <= 721);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelLeavesTheResultCancelled() {
        activity.btnCancel_Click(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Cancelling writes no settings for the widget.
        assertFalse(preferences().contains("random_" + WIDGET_ID));
    }
}
