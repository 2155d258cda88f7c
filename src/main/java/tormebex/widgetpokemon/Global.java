/*
 * Holds shared constants and a helper that saves one widget's settings into the private
 * widget_preferences store. The ad unit ids feed the ad requests of both activities, and the link
 * and e-mail strings build MainActivity's credits.
 */
package tormebex.widgetpokemon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class Global {
    public static String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static String MY_AD_UNIT_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000001";
    public static String URL_PAGINA = "http://widget-author.example/";
    public static String URL_PAGINA_NOTICIAS = "http://widget-author.example/Rutas_Transmilenio/Noticias/";
    public static String URL_GOOGLE_PLUS = "https://plus.google.com/u/0/100000000000000000000";
    public static String URL_MARKET_TORMEBEX = "market://search?q=pub:Example-Publisher";
    public static String EMAIL_CONTACTO = "contact@widget-author.example";

    /**
     * Writes only the keys the bundle contains, each suffixed with widget_id, so a caller can
     * update a subset without touching the rest. For example, widget 7 with only cancel_refresh
     * set writes just cancel_refresh_7. A bundle without widget_id reads 0 and writes keys ending
     * in _0.
     */
    public static void updatePreferences(Context context, Bundle bundle){
        SharedPreferences preferences = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        boolean blnDisplayName;
        boolean blnDisplayType;
        boolean blnDisplayTrainer;
        boolean blnRandom;
        int pokemonNumber;
        String pokemonName;
        boolean blnInPokeball;
        boolean blnCancelRefresh;

        int widgetId = bundle.getInt("widget_id");
        if (bundle.containsKey("display_name")){
            blnDisplayName = bundle.getBoolean("display_name");
            editor.putBoolean("display_name_" + widgetId, blnDisplayName);
        }
        if (bundle.containsKey("display_type")){
            blnDisplayType = bundle.getBoolean("display_type");
            editor.putBoolean("display_type_" + widgetId, blnDisplayType);
        }
        if (bundle.containsKey("display_trainer")){
            blnDisplayTrainer = bundle.getBoolean("display_trainer");
            editor.putBoolean("display_trainer_" + widgetId, blnDisplayTrainer);
        }
        if (bundle.containsKey("random")){
            blnRandom = bundle.getBoolean("random");
            editor.putBoolean("random_" + widgetId, blnRandom);
        }
        if (bundle.containsKey("pk_number")){
            pokemonNumber = bundle.getInt("pk_number");
            editor.putInt("pk_number_" + widgetId, pokemonNumber);
        }
        if (bundle.containsKey("pk_name")){
            pokemonName = bundle.getString("pk_name");
            editor.putString("pk_name_" + widgetId, pokemonName);
        }
        if (bundle.containsKey("in_pokeball")){
            blnInPokeball = bundle.getBoolean("in_pokeball");
            editor.putBoolean("in_pokeball_" + widgetId, blnInPokeball);
        }
        if (bundle.containsKey("cancel_refresh")){
            blnCancelRefresh = bundle.getBoolean("cancel_refresh");
            editor.putBoolean("cancel_refresh_" + widgetId, blnCancelRefresh);
        }
        // commit stores all the edits together before returning, so a caller that redraws the
        // widget right afterwards sees the new values.
        editor.commit();
    }
}
