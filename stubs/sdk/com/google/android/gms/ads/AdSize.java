// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): banner size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize FULL_BANNER = new AdSize();

    private AdSize() {
    }
}
