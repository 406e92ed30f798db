/*
 * Wraps a Pixel AdControl view as a MoPub custom-event banner. loadBanner requires an Activity
 * context, builds the control and registers this object as both its load and click listener. It
 * then passes the ad unit id, adding latitude and longitude when a Location is present in the
 * local extras. Results arrive through the AdControl callbacks implemented here, which forward to
 * the MoPub listener saved at load time; onInvalidate detaches and destroys the control.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.RelativeLayout;

import com.mopub.common.util.Views;
import com.pixelad.AdControl;

import java.util.Map;

public class PixelBanner extends CustomEventBanner implements AdControl.AdMobDFPClickListener, AdControl.OnPMAdListener {

    public static final String AD_UNIT_ID_KEY = "adUnitID";
    public static final String LOCATION_KEY = "location";
    private CustomEventBannerListener mBannerListener;
    private AdControl adControl;

    @SuppressWarnings("unchecked")
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;

        // A non-Activity context fails at once with a configuration error, and no control is
        // created.
        if (!(context instanceof Activity)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        if (extrasAreValid(serverExtras)) {
            final String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
            adControl = new AdControl(context);
            // Full parent width and content height; the server-dimension call below receives the
            // control after these params are set.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adControl.setLayoutParams(layoutParams);
            adControl.setOnPMAdListener(this);
            adControl.setAdMobDFPClickListener(this);
            AdViewController.setShouldHonorServerDimensions(adControl);

            // No other call follows setSID here, so the outcome comes only through
            // onAdLoadCompleted or onFailedToLoad.
            Location location = extractLocation(localExtras);
            if (location != null) {
                adControl.setSID(adUnitId, location.getLatitude(), location.getLongitude());
            } else {
                adControl.setSID(adUnitId);
            }
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        if (adControl != null) {
            Views.removeFromParent(adControl);
            adControl.setOnPMAdListener(null);
            adControl.destroyAd();
        }
    }

    /**
     * Returns the value under "location" only when it is a Location; a missing key or any other
     * type yields null, which selects the setSID call without coordinates.
     */
    private Location extractLocation(Map<String, Object> localExtras) {
        Location location = null;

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
        // The control itself is handed to MoPub as the banner view; if no control exists, the load
        // is reported as an UNSPECIFIED failure.
        if (adControl != null) {
            Log.d("MoPub", "Pixel banner ad loaded successfully. Showing ad...");
            mBannerListener.onBannerLoaded(adControl);
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onBrowserClosed() {
    }

    /**
     * Any exception from the control is reported as NO_FILL; its details are not inspected.
     */
    @Override
    public void onFailedToLoad(Exception exception) {
        Log.d("MoPub", "Pixel banner ad failed to load.");
        if (mBannerListener != null) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    public void onFeedCompleted() {
    }

    @Override
    public void onClick() {
        Log.d("MoPub", "Pixel banner ad clicked.");
        if (mBannerListener != null) {
            mBannerListener.onBannerClicked();
        }
    }
}
