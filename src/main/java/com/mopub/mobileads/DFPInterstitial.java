/*
 * Adapts a Google Publisher interstitial to MoPub's custom-event interstitial contract.
 * loadInterstitial checks for an ad unit id, runs a one-time setup guarded by a static flag, then
 * creates the ad, attaches the inner listener and sends a request. Load, failure, shown, click and
 * dismiss events reach MoPub only through that listener. showInterstitial and onInvalidate act on
 * the ad created by the most recent load, so they assume loadInterstitial ran first.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.Map;

public class DFPInterstitial extends CustomEventInterstitial {

    public static final String AD_UNIT_ID_KEY = "adUnitID";
    public static final String LOCATION_KEY = "location";
    /**
     * Static, so the setup below runs once per process across all adapter instances, not once per
     * load.
     */
    private static boolean isInitialized = false;
    private CustomEventInterstitialListener mInterstitialListener;
    private PublisherInterstitialAd mGoogleInterstitialAd;

    @SuppressWarnings("unchecked")
    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mInterstitialListener = customEventInterstitialListener;

        // Only the presence of the unit id key is checked; a missing key fails at once with a
        // configuration error.
        if (extrasAreValid(serverExtras)) {
            final String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);

            /**
             * Initialize the Google Mobile Ads SDK once.
             */
            if (!isInitialized) {
                MobileAds.a(context);
                MobileAds.a(true);
                isInitialized = true;
            }

            mGoogleInterstitialAd = new PublisherInterstitialAd(context);
            mGoogleInterstitialAd.a(new InterstitialAdListener());
            mGoogleInterstitialAd.a(adUnitId);

            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            builder.a("MoPub");

            PublisherAdRequest adRequest = builder.a();

            // A missing Google ads class surfaces as NoClassDefFoundError when the request is made
            // and is reported as NETWORK_NO_FILL instead of crashing.
            try {
                mGoogleInterstitialAd.a(adRequest);
            } catch (java.lang.NoClassDefFoundError e) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        } else {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void showInterstitial() {
        // The ad field is dereferenced without a null check, so this must follow loadInterstitial;
        // when the check fails the call only logs, and MoPub receives no shown callback.
        if (mGoogleInterstitialAd.a())
            mGoogleInterstitialAd.b();
        else
            Log.d("MoPub", "Tried to show a DFP interstitial ad before it finished loading. Please try again.");
    }

    @Override
    protected void onInvalidate() {
        if (mGoogleInterstitialAd != null) {
            // Only the listener is detached, so later Google events stop reaching MoPub; the ad
            // object itself is kept.
            mGoogleInterstitialAd.a((AdListener) null);
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey(AD_UNIT_ID_KEY);
    }

    /**
     * Forwards Google interstitial events to MoPub, each only while a MoPub listener is set.
     */
    private class InterstitialAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            Log.d("MoPub", "DFP interstitial ad dismissed.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d("MoPub", "DFP interstitial ad failed to load.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(getMoPubErrorCode(errorCode));
            }
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the application, not opening, is what counts as a click here; opening is
            // reported as shown.
            Log.d("MoPub", "DFP interstitial ad clicked.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onAdLoaded() {
            Log.d("MoPub", "DFP interstitial ad loaded successfully.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            Log.d("MoPub", "Showing DFP interstitial ad.");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown();
            }
        }

        /**
         * Same numeric mapping as the banner adapter: 0 to 3 become INTERNAL_ERROR,
         * ADAPTER_CONFIGURATION_ERROR, NO_CONNECTION and NO_FILL, and anything else, such as -1,
         * becomes UNSPECIFIED.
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
