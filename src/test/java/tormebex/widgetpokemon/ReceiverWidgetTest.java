/*
 * Drives the home-screen widget receiver against the real monster database copied from the assets.
 * Each test adds widgets through the shadow app widget manager, stores their settings as the
 * configuration screen does, then draws or sends intents and reads back the drawn views, the
 * scheduled alarms, the toasts and the shared preferences. Settings are stored through
 * Global.updatePreferences under keys without a suffix and read back with the widget id appended.
 */
package tormebex.widgetpokemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tormebex.widgetpokemon.database.DatabaseAssetHelper;

@RunWith(RobolectricTestRunner.class)
public class ReceiverWidgetTest {
    private Application context;
    /**
     * The shadow app widget manager stands for the home screen: it creates widgets and returns the
     * view drawn for each id.
     */
    private ShadowAppWidgetManager home;
    private SharedPreferences preferences;

    /**
     * The asset database is installed before every test because drawing a widget reads monsters
     * and types from it.
     */
    @Before
    public void installTheDatabase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        new DatabaseAssetHelper(context).createDataBase();
        home = shadowOf(AppWidgetManager.getInstance(context));
        preferences = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
    }

    /** Adds a widget to the home screen, then stores its settings as the configuration screen does. */
    private int addWidget(int number, boolean inPokeball, boolean displayName, boolean displayType, boolean displayTrainer) {
        int widgetId = home.createWidget(ReceiverWidget.class, R.layout.lyt_widget_pokemon);
        Bundle bundle = new Bundle();
        bundle.putInt("widget_id", widgetId);
        // A number of -1 asks for a random monster; the receiver then picks and stores one.
        bundle.putBoolean("random", number == -1);
        bundle.putInt("pk_number", number);
        bundle.putBoolean("in_pokeball", inPokeball);
        bundle.putBoolean("display_name", displayName);
        bundle.putBoolean("display_type", displayType);
        bundle.putBoolean("display_trainer", displayTrainer);
        Global.updatePreferences(context, bundle);
        // Drawn right away, so the view is there before the test reads it.
        ReceiverWidget.updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
        return widgetId;
    }

    private TextView label(int widgetId, int id) {
        return (TextView)home.getViewFor(widgetId).findViewById(id);
    }

    private static int colour(TextView label) {
        // Throws ClassCastException if the label's background is not a plain colour.
        return ((ColorDrawable)label.getBackground()).getColor();
    }

    private void send(Intent intent) {
        // Calls onReceive directly, then idles the main looper so work it posts finishes before
        // the asserts.
        new ReceiverWidget().onReceive(context, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateSchedulesAMinuteAlarmPerWidgetAndDrawsEach() {
        // Creating two widgets runs the update path for both before any settings exist.
        int[] ids = home.createWidgets(ReceiverWidget.class, R.layout.lyt_widget_pokemon, 2);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
            // Each widget gets its own repeating alarm on elapsed real time every 60000 ms, one
            // minute.
            assertEquals(60000, alarm.getIntervalMs());
        }
        for (int widgetId : ids) {
            // With no settings stored, each widget still gets a monster number of 1 or more and is
            // drawn with its info layout gone.
            assertTrue(preferences.getInt("pk_number_" + widgetId, -1) >= 1);
            assertEquals(View.GONE, home.getViewFor(widgetId).findViewById(R.id.lytInfo).getVisibility());
        }
    }

    @Test
    public void aFixedMonsterOutOfTheBallShowsItsNameAndTypes() {
        // Number 6 with every display option on, out of the ball, so the name and both types are
        // shown.
        int widgetId = addWidget(6, false, true, true, true);

        assertEquals("Charizard", label(widgetId, R.id.lblName).getText().toString());
        assertEquals("Fire", label(widgetId, R.id.lblType1).getText().toString());
        assertEquals("Flying", label(widgetId, R.id.lblType2).getText().toString());
        // Each type label's background is the colour resource for that type.
        assertEquals(context.getColor(R.drawable.bg_fire), colour(label(widgetId, R.id.lblType1)));
        assertEquals(context.getColor(R.drawable.bg_fliying), colour(label(widgetId, R.id.lblType2)));
        assertEquals(6, preferences.getInt("pk_number_" + widgetId, -1));
    }

    @Test
    @Config(qualifiers = "es")
    public void typesAreNamedInSpanish() {
        int widgetId = addWidget(6, false, true, true, true);

        assertEquals("Fuego", label(widgetId, R.id.lblType1).getText().toString());
        assertEquals("Volador", label(widgetId, R.id.lblType2).getText().toString());
    }

    @Test
    public void aSingleTypeHidesTheSecondAndOptionsOffHideNameAndTypes() {
        // Pikachu has a single type, so the second label is hidden.
        int widgetId = addWidget(25, false, true, true, true);
        assertEquals("Electric", label(widgetId, R.id.lblType1).getText().toString());
        assertEquals(View.GONE, label(widgetId, R.id.lblType2).getVisibility());

        // A second widget for the same monster with name and types off hides the name label and
        // the whole types layout.
        widgetId = addWidget(25, false, false, false, true);
        assertEquals(View.GONE, label(widgetId, R.id.lblName).getVisibility());
        assertEquals(View.GONE, home.getViewFor(widgetId).findViewById(R.id.lytTypes).getVisibility());
    }

    @Test
    public void typesHiddenByAnEarlierDrawShowAgain() {
        int widgetId = addWidget(25, false, true, true, true);
        // The first pass draws number 25 with types off, hiding the types layout; the second draws
        // 6 with types on. The bundle holds only the widget id, the number and the type flag.
        for (int number : new int[] { 25, 6 }) {
            Bundle bundle = new Bundle();
            bundle.putInt("widget_id", widgetId);
            bundle.putInt("pk_number", number);
            bundle.putBoolean("display_type", number == 6);
            Global.updatePreferences(context, bundle);
            ReceiverWidget.updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
        }

        // Both views visible after the second draw proves a draw sets their visibility again
        // instead of keeping what an earlier draw hid.
        assertEquals(View.VISIBLE, home.getViewFor(widgetId).findViewById(R.id.lytTypes).getVisibility());
        assertEquals(View.VISIBLE, label(widgetId, R.id.lblType2).getVisibility());
    }

    @Test
    public void theAlarmRedrawsItsWidgetAndAnInvalidIdIsIgnored() {
        int widgetId = addWidget(6, false, true, true, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
        Bundle bundle = new Bundle();
        bundle.putInt("widget_id", widgetId);
        bundle.putInt("pk_number", 25);
        // Only the stored number changes to 25, so the alarm's redraw must show Pikachu instead of
        // Charizard.
        Global.updatePreferences(context, bundle);

        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pikachu", label(widgetId, R.id.lblName).getText().toString());

        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        // An update for the invalid id must store no settings for it.
        assertFalse(preferences.contains("pk_number_" + AppWidgetManager.INVALID_APPWIDGET_ID));
    }

    @Test
    public void tappingTogglesTheBallWithTheTrainersMessageAndKeepsTheMonster() {
        // A random monster inside the ball; the stored number and name are kept to check that
        // tapping does not change them.
        int widgetId = addWidget(-1, true, true, true, true);
        int number = preferences.getInt("pk_number_" + widgetId, -1);
        String name = preferences.getString("pk_name_" + widgetId, null);

        // Clicking the image fires the widget's click intent, which toggles the ball.
        home.getViewFor(widgetId).findViewById(R.id.imgPokemon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(preferences.getBoolean("in_pokeball_" + widgetId, true));
        TextView lblMessage = (TextView)ShadowToast.getLatestToast().getView().findViewById(R.id.lblMessage);
        // Leaving the ball shows the toast with the message for that state, filled in with the
        // monster's name.
        assertEquals(context.getString(R.string.widget_lbl_message_inside, name), lblMessage.getText().toString());
        assertEquals(number, preferences.getInt("pk_number_" + widgetId, -1));
        assertEquals(name, label(widgetId, R.id.lblName).getText().toString());

        // Sending the pokeball action again toggles back into the ball and shows the other
        // message.
        send(new Intent(context, ReceiverWidget.class).setAction("pokeball").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        assertTrue(preferences.getBoolean("in_pokeball_" + widgetId, false));
        lblMessage = (TextView)ShadowToast.getLatestToast().getView().findViewById(R.id.lblMessage);
        assertEquals(context.getString(R.string.widget_lbl_message_outside, name), lblMessage.getText().toString());
    }

    @Test
    public void tappingWithoutTheTrainerShowsNoMessage() {
        int widgetId = addWidget(6, true, true, true, false);

        send(new Intent(context, ReceiverWidget.class).setAction("pokeball").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

        assertFalse(preferences.getBoolean("in_pokeball_" + widgetId, true));
        // With the trainer off the ball still toggles, but no toast is shown.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void removingAWidgetCancelsItsAlarmAndAnInvalidIdEndsWithoutError() {
        int widgetId = addWidget(6, true, true, true, true);

        // Deleting the only widget must leave no scheduled alarm.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        assertTrue(shadowOf((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // Deleting the invalid id must end without an exception.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
    }
}
