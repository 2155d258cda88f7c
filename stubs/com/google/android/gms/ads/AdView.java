// Stand-in for the Google Mobile Ads banner view: no ad service exists here, so it stays an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad service answers, so nothing is loaded. */
    public void loadAd(AdRequest request) {
    }
}
