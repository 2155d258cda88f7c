// Stand-in for the Google Mobile Ads banner size: only the standard banner is named.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
