/*
 * Builds the credits screen: it formats the contact e-mail, website, store and social links as
 * HTML anchors, shows the app name and version, loads a banner ad, and finally resets the bundled
 * database. The reset is the Runnable in the thread field, invoked through run() directly, so it
 * executes on the main thread and finishes before onCreate returns.
 */
package tormebex.widgetpokemon;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import tormebex.widgetpokemon.database.DatabaseAssetHelper;

public class MainActivity extends ActionBarActivity {
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String strEmail = "<a href='mailto:" + Global.EMAIL_CONTACTO + "'>" + getString(R.string.activity_credits_lbl_credits) + Global.EMAIL_CONTACTO + "</a>";
        String strURLPagina = "<a href='" + Global.URL_PAGINA + "'>" + getString(R.string.activity_credits_lbl_website) + "</a>";
        String strURLMarket = "<a href='" + Global.URL_MARKET_TORMEBEX + "'>" + getString(R.string.activity_credits_lbl_more_apps) + "</a>";
        String strURLGooglePlus = "<a href='" + Global.URL_GOOGLE_PLUS + "'>" + getString(R.string.activity_credits_lbl_google_plus) + "</a>";
        String appVersion = "";
        try {
            // versionName comes from the installed package; if the lookup fails, appVersion stays
            // empty and the credits show just the name and the dash.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String strCreditos = getString(R.string.app_name) + " - " + appVersion + "\n\n" + "Copyright Example Author 2015";

        TextView lblCredits = (TextView)findViewById(R.id.lblCredits);
        TextView lblEmail = (TextView)findViewById(R.id.lblEmail);
        TextView lblURLWebsite = (TextView)findViewById(R.id.lblURLWebsite);
        TextView lblURLMarket = (TextView)findViewById(R.id.lblURLMarket);
        TextView lblURLGooglePlus = (TextView)findViewById(R.id.lblURLGooglePlus);

        lblCredits.setText(strCreditos);

        lblEmail.setText(Html.fromHtml(strEmail));
        // Html.fromHtml turns the anchor into a link span, but taps open it only once
        // LinkMovementMethod is installed; each label below repeats this pair.
        lblEmail.setMovementMethod(LinkMovementMethod.getInstance());

        lblURLWebsite.setText(Html.fromHtml(strURLPagina));
        lblURLWebsite.setMovementMethod(LinkMovementMethod.getInstance());

        lblURLMarket.setText(Html.fromHtml(strURLMarket));
        lblURLMarket.setMovementMethod(LinkMovementMethod.getInstance());

        lblURLGooglePlus.setText(Html.fromHtml(strURLGooglePlus));
        lblURLGooglePlus.setMovementMethod(LinkMovementMethod.getInstance());

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Global.MY_AD_UNIT_ID);
        LinearLayout layout = (LinearLayout)findViewById(R.id.adMob);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Calling run() directly starts no new thread, so the delete and copy block the main
        // thread.
        thread.run();
    }

    private Runnable thread = new Runnable(){
        public void run(){
            // Deletes the existing database file and copies it fresh, the same reset
            // ActivityConfigWidget does before loading; an IOException is only printed.
            DatabaseAssetHelper dbah = new DatabaseAssetHelper(getApplicationContext());
            try {
                dbah.deleteDB();
                dbah.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
}
