// Stand-in for Google Mobile Ads' PublisherAdView (not served here): serves no real ads; a load with an
// ad unit id shows a blank ad, one without fails as an invalid request. Callbacks come within the load.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private AdListener adListener;
    private String adUnitId;
    private AdSize[] adSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    /** Loads an ad. */
    public void a(PublisherAdRequest request) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            if (adListener != null) adListener.onAdFailedToLoad(1);
            return;
        }
        removeAllViews();
        addView(new View(getContext()));
        if (adListener != null) adListener.onAdLoaded();
    }

    /** Destroys the view. */
    public void a() {
        removeAllViews();
    }
}
