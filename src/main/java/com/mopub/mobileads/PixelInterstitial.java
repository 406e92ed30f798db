/*
 * Wraps a Pixel AdControl as a MoPub custom-event interstitial. loadInterstitial requires an
 * Activity context, creates the control, registers this object for load and click callbacks and
 * sets the ad unit id, adding coordinates when a Location is in the local extras. Those callbacks
 * report loaded, failed, clicked and dismissed to the MoPub listener saved at load.
 * showInterstitial asks the control to display its ad, and onInvalidate releases it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.RelativeLayout;

import com.pixelad.AdControl;

import java.util.Map;

public class PixelInterstitial extends CustomEventInterstitial implements AdControl.AdMobDFPClickListener, AdControl.OnPMAdListener {

    public static final String AD_UNIT_ID_KEY = "adUnitID";
    public static final String LOCATION_KEY = "location";
    private CustomEventInterstitialListener mInterstitialListener;
    private AdControl adControl;

    @SuppressWarnings("unchecked")
    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mInterstitialListener = customEventInterstitialListener;

        // Checked before the extras, so a wrong context is reported even when the unit id is
        // present.
        if (!(context instanceof Activity)) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        if (extrasAreValid(serverExtras)) {
            final String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
            adControl = new AdControl(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adControl.setLayoutParams(layoutParams);
            adControl.setOnPMAdListener(this);
            adControl.setAdMobDFPClickListener(this);
            // The coordinate variant of setSID is used only when extractLocation finds a Location
            // instance under the "location" key.
            Location location = extractLocation(localExtras);
            if (location != null) {
                adControl.setSID(adUnitId, location.getLatitude(), location.getLongitude());
            } else {
                adControl.setSID(adUnitId);
            }
        } else {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void showInterstitial() {
        // Only the existence of the control is checked, not whether its load completed; it is null
        // only when loadInterstitial was never called or failed its checks.
        if (adControl != null) {
            Log.d("MoPub", "Showing Pixel interstitial ad.");
            adControl.showAd();
        } else {
            Log.d("MoPub", "Tried to show a Pixel interstitial ad before it finished loading. Please try again.");
        }
    }

    @Override
    protected void onInvalidate() {
        // Only the load listener is cleared before destroying; the field keeps its reference, so a
        // later showInterstitial still finds a non-null control.
        if (adControl != null) {
            adControl.setOnPMAdListener(null);
            adControl.destroyAd();
        }
    }

    private Location extractLocation(Map<String, Object> localExtras) {
        Location location = null;

        // A missing key or a value of another type yields null.
        Object localExtraLocationObject = localExtras.get(LOCATION_KEY);
        if (localExtraLocationObject instanceof Location) {
            location = (Location) localExtraLocationObject;
        }

        return location;
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey(AD_UNIT_ID_KEY);
    }

    @Override
    public void onAdLoadCompleted() {
        Log.d("MoPub", "Pixel interstitial ad loaded successfully.");
        // Unlike onClick, this and the next two callbacks call the MoPub listener without a null
        // check, so they rely on loadInterstitial having stored it.
        mInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void onBrowserClosed() {
        // Closing the ad's browser is the event treated as dismissal.
        Log.d("MoPub", "Pixel interstitial ad dismissed.");
        mInterstitialListener.onInterstitialDismissed();
    }

    @Override
    public void onFailedToLoad(Exception exception) {
        Log.d("MoPub", "Pixel interstitial ad failed to load.");
        // Every load exception maps to NO_FILL, whatever its cause.
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
    }

    @Override
    public void onFeedCompleted() {
    }

    @Override
    public void onClick() {
        Log.d("MoPub", "Pixel interstitial ad clicked.");
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialClicked();
        }
    }
}
