// Stand-in for Google Mobile Ads' PublisherInterstitialAd (not served here): serves no real ads; a load with
// an ad unit id loads a blank ad, one without fails as an invalid request. Callbacks come within the call.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {

    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    /** Sets the listener. */
    public void a(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an ad. */
    public void a(PublisherAdRequest request) {
        loaded = adUnitId != null && !adUnitId.isEmpty();
        if (adListener == null) return;
        if (loaded) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(1);
        }
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void b() {
        if (!loaded) return;
        loaded = false;
        if (adListener != null) adListener.onAdOpened();
    }
}
