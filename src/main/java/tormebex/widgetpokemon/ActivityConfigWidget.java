/*
 * Configuration screen for a home-screen widget. It reads the widget id from the launching intent
 * and fills a spinner with Pokemon rows loaded from the bundled database on a background thread.
 * On OK it saves the chosen options for that widget and redraws it. refreshData's thread fills
 * arlPokemons and then signals myHandler, which builds the spinner list on the main thread;
 * btnOk_Click relies on that list and on the spinner's offset of one. A banner and an interstitial
 * ad are requested at creation, and the interstitial is shown only if it has loaded by the time OK
 * is pressed.
 */
package tormebex.widgetpokemon;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.Vector;

import tormebex.widgetpokemon.database.DatabaseAssetHelper;
import tormebex.widgetpokemon.database.DatabaseManager;

public class ActivityConfigWidget extends ActionBarActivity {
    private ProgressDialog dialog;
    private Spinner cmbPokemons;
    private CheckBox chkDisplayName;
    private CheckBox chkDisplayType;
    private CheckBox chkDisplayTrainer;
    /**
     * Filled by the loader thread and read on the main thread; Vector's synchronized methods guard
     * each single add or get.
     */
    private Vector<Pokemon> arlPokemons = new Vector<>();
    private int widgetId;
    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_widget);

        chkDisplayName = (CheckBox)findViewById(R.id.chkDisplayName);
        chkDisplayType = (CheckBox)findViewById(R.id.chkDisplayType);
        chkDisplayTrainer = (CheckBox)findViewById(R.id.chkDisplayTrainer);
        cmbPokemons = (Spinner)findViewById(R.id.cmbPokemons);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Falls back to INVALID_APPWIDGET_ID when the extra is absent, and that id then becomes
        // the suffix of every saved preference key.
        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Set before anything else so that leaving by back or Cancel reports a cancel to the
        // widget host, which then drops the unconfigured widget.
        setResult(RESULT_CANCELED);

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Global.MY_AD_UNIT_ID);
        LinearLayout layout = (LinearLayout)findViewById(R.id.adMob);
        layout.addView(adView);
        AdRequest adBanner = new AdRequest.Builder().build();
        adView.loadAd(adBanner);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Global.MY_AD_UNIT_INTERSTITIAL_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        refreshData();
    }

    private void refreshData(){
        // Deletes and re-copies the database before each query, so the list always comes from the
        // bundled copy.
        checkDataBase();
        final DatabaseManager dbm = new DatabaseManager(this.getApplicationContext());
        dialog = ProgressDialog.show(this, "", getString(R.string.general_loading), true);
        // Cleared before the thread starts so a repeated refresh does not append the rows twice.
        arlPokemons.clear();
        new Thread() {
            public void run() {
                arlPokemons.addAll(dbm.queryPokemons("name"));
                // The message carries no data; it only tells the handler that arlPokemons is
                // complete.
                myHandler.sendMessage(myHandler.obtainMessage());
                Thread.yield();
            }
        }.start();
    }

    public void btnOk_Click(View v){
        boolean blnRandom = false;
        int pokemonNumber = -1;
        String pokemonName = "";
        int index = cmbPokemons.getSelectedItemPosition();
        // Position 0 is the placeholder label the handler inserts, so real rows start at 1 and
        // position 3 reads arlPokemons.get(2). Position 0 means random and keeps the defaults -1
        // and the empty name.
        if (index > 0){
            pokemonNumber = arlPokemons.get(index - 1).getNumber();
            pokemonName = arlPokemons.get(index - 1).getName();
        }else{
            blnRandom = true;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("widget_id", widgetId);
        bundle.putBoolean("in_pokeball", true);
        bundle.putBoolean("display_name", chkDisplayName.isChecked());
        bundle.putBoolean("display_type", chkDisplayType.isChecked());
        bundle.putBoolean("display_trainer", chkDisplayTrainer.isChecked());
        bundle.putBoolean("random", blnRandom);
        bundle.putInt("pk_number", pokemonNumber);
        bundle.putString("pk_name", pokemonName);
        Global.updatePreferences(getApplicationContext(), bundle);

        // Redraws the widget from the preferences just committed, so the save must come first.
        ReceiverWidget.updateWidget(this, AppWidgetManager.getInstance(this), widgetId);
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, intent);

        showInterstitial();
        finish();
    }

    public void btnCancel_Click(View v){
        finish();
    }

    /**
     * Created on the main thread without a Looper argument, so handleMessage runs there and may
     * touch the spinner and the dialog.
     */
    Handler myHandler  = new Handler(){
        public void handleMessage(Message msg){
            Vector<String> names = new Vector<>();
            names.add(getString(R.string.activity_config_lbl_select_pokemon));
            for(Pokemon pokemon: arlPokemons){
                names.add(pokemon.getName() + " (" + pokemon.getNumber() + ")");
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(ActivityConfigWidget.this, android.R.layout.simple_spinner_dropdown_item, names);
            cmbPokemons.setAdapter(arrayAdapter);
            dialog.dismiss();
        }
    };

    private void checkDataBase(){
        DatabaseAssetHelper dbah = new DatabaseAssetHelper(this.getApplicationContext());
        try {
            dbah.deleteDB();
            dbah.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
