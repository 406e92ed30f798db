// Stand-in for Google Mobile Ads' MobileAds (not served here): nothing to set up, keeps the muted flag.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static boolean appMuted;

    private MobileAds() {
    }

    /** Initializes. */
    public static void a(Context context) {
    }

    /** Sets whether the app is muted. */
    public static void a(boolean muted) {
        appMuted = muted;
    }
}
