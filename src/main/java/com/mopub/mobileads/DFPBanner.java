/*
 * Adapts a Google Publisher banner to MoPub's custom-event banner contract. loadBanner reads the
 * ad unit id and the pixel size from the server extras, validates them, picks a matching AdSize,
 * then builds the view and sends a request. The outcome arrives later through the inner listener,
 * which forwards load, failure and open events to the MoPub listener stored at load time.
 * onInvalidate detaches and releases the view, so it is meant to run after loadBanner.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.common.util.Views;

import java.util.Map;

public class DFPBanner extends CustomEventBanner {

    public static final String AD_UNIT_ID_KEY = "adUnitID";
    public static final String AD_WIDTH_KEY = "adWidth";
    public static final String AD_HEIGHT_KEY = "adHeight";
    /**
     * Set at the start of each load and read both by the immediate failure paths and by the
     * asynchronous view callbacks.
     */
    private CustomEventBanner.CustomEventBannerListener mBannerListener;
    private PublisherAdView mGoogleAdView;

    @Override
    protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;

        // Validation has already parsed width and height, so the parseInt calls below cannot
        // throw.
        if (extrasAreValid(serverExtras)) {
            final String adUnitId = serverExtras.get(DFPBanner.AD_UNIT_ID_KEY);
            final int adWidth = Integer.parseInt(serverExtras.get(AD_WIDTH_KEY));
            final int adHeight = Integer.parseInt(serverExtras.get(AD_HEIGHT_KEY));

            mGoogleAdView = new PublisherAdView(context);
            mGoogleAdView.setAdListener(new AdViewListener());
            mGoogleAdView.setAdUnitId(adUnitId);

            // A null size means the requested dimensions fit none of the candidates; that is
            // reported as a configuration error and no request is sent.
            AdSize adSize = calculateAdSize(adWidth, adHeight);
            if (adSize != null) {
                mGoogleAdView.setAdSizes(adSize);

                PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                builder.a("MoPub");

                PublisherAdRequest adRequest = builder.a();

                // If the Google ads classes are absent at runtime, the request throws
                // NoClassDefFoundError, which is reported as NETWORK_NO_FILL instead of crashing
                // the host.
                try {
                    mGoogleAdView.a(adRequest);
                } catch (java.lang.NoClassDefFoundError e) {
                    mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }
            } else {
                mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        Views.removeFromParent(mGoogleAdView);
        if (mGoogleAdView != null) {
            // Clearing the listener keeps any late callback from the view from reaching the MoPub
            // listener after invalidation.
            mGoogleAdView.setAdListener(null);
            mGoogleAdView.a();
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric value, so
     * "320" and "50" pass while an absent key or "320px" returns false; the unit id is checked
     * only for key presence.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        try {
            Integer.parseInt(serverExtras.get(AD_WIDTH_KEY));
            Integer.parseInt(serverExtras.get(AD_HEIGHT_KEY));
        } catch (NumberFormatException ex) {
            return false;
        }

        return serverExtras.containsKey(AD_UNIT_ID_KEY);
    }

    /**
     * Tries four AdSize constants in a fixed order and returns the first whose first compared
     * value is at least the width and whose second is at least the height, so the order decides
     * the pick when several fit; null when none fits.
     */
    private AdSize calculateAdSize(int width, int height) {
        if (width <= AdSize.a.b() && height <= AdSize.a.a())
            return AdSize.a;
        else if (width <= AdSize.e.b() && height <= AdSize.e.a())
            return AdSize.e;
        else if (width <= AdSize.b.b() && height <= AdSize.b.a())
            return AdSize.b;
        else if (width <= AdSize.d.b() && height <= AdSize.d.a())
            return AdSize.d;

        return null;
    }

    /**
     * Translates Google ad events into MoPub banner callbacks; each forward is skipped while no
     * MoPub listener is set.
     */
    private class AdViewListener extends AdListener {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d("MoPub", "DFP banner ad failed to load.");
            if (mBannerListener != null) {
                mBannerListener.onBannerFailed(getMoPubErrorCode(errorCode));
            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdLoaded() {
            Log.d("MoPub", "DFP banner ad loaded successfully. Showing ad...");
            if (mBannerListener != null) {
                // The Google view itself is handed over as the banner that MoPub displays.
                mBannerListener.onBannerLoaded(mGoogleAdView);
            }
        }

        @Override
        public void onAdOpened() {
            // An opened ad is the event reported to MoPub as a click; onAdLeftApplication and
            // onAdClosed report nothing.
            Log.d("MoPub", "DFP banner ad clicked.");
            if (mBannerListener != null) {
                mBannerListener.onBannerClicked();
            }
        }

        /**
         * Maps the numeric load error onto a MoPub code: 0 to 3 each have a fixed counterpart, for
         * example 3 becomes NO_FILL, and any other value, such as 7, becomes UNSPECIFIED.
         */
        private MoPubErrorCode getMoPubErrorCode(int googleErrorCode) {
            switch (googleErrorCode) {
                case 0:
                    return MoPubErrorCode.INTERNAL_ERROR;
                case 1:
                    return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
                case 2:
                    return MoPubErrorCode.NO_CONNECTION;
                case 3:
                    return MoPubErrorCode.NO_FILL;
                default:
                    return MoPubErrorCode.UNSPECIFIED;
            }
        }
    }
}
