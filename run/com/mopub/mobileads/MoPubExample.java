// The README's MoPub example: plays the MoPub host's part for the four ad adapters (ad networks are the
// stand-ins in stubs/): loads each with the extras MoPub passes, prints every listener callback, shows the
// interstitials, then invalidates all four. Run by `mvn test -Pstart`.
package com.mopub.mobileads;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs under Robolectric, so the adapters get a real Activity and Android classes without a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubExample {

    @Test
    public void run() {
        // setup() drives the activity through create, start and resume before any adapter sees it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The only local extra is a Location under "location", and all four adapters get this same
        // map.
        Map<String, Object> local = new HashMap<>();
        Location location = new Location("gps");
        location.setLatitude(22.308);
        location.setLongitude(113.918);
        local.put("location", location);
        // The banner's server extras carry the ad unit plus its size as strings, here "320" wide
        // and "50" high.
        Map<String, String> banner = new HashMap<>();
        banner.put("adUnitID", "/6499/example/banner");
        banner.put("adWidth", "320");
        banner.put("adHeight", "50");
        // unit holds only an ad unit; it goes to PixelBanner as well as to both interstitials, so
        // that banner gets no size entries.
        Map<String, String> unit = new HashMap<>();
        unit.put("adUnitID", "/6499/example/interstitial");

        // Each adapter gets its own Printer, so every printed line starts with that adapter's
        // class name.
        DFPBanner dfpBanner = new DFPBanner();
        dfpBanner.loadBanner(activity, new Printer("DFPBanner"), local, banner);
        PixelBanner pixelBanner = new PixelBanner();
        pixelBanner.loadBanner(activity, new Printer("PixelBanner"), local, unit);

        DFPInterstitial dfpInterstitial = new DFPInterstitial();
        dfpInterstitial.loadInterstitial(activity, new Printer("DFPInterstitial"), local, unit);
        // Each interstitial is shown right after its own load call, before the next adapter is
        // created.
        dfpInterstitial.showInterstitial();
        PixelInterstitial pixelInterstitial = new PixelInterstitial();
        pixelInterstitial.loadInterstitial(activity, new Printer("PixelInterstitial"), local, unit);
        pixelInterstitial.showInterstitial();

        // Invalidation comes only after all four loads and both shows; the last println marks that
        // every onInvalidate call returned.
        dfpBanner.onInvalidate();
        pixelBanner.onInvalidate();
        dfpInterstitial.onInvalidate();
        pixelInterstitial.onInvalidate();
        System.out.println("all four invalidated");
    }

    /** The host's listener: prints each callback with the adapter's name. */
    static class Printer implements CustomEventBanner.CustomEventBannerListener,
            CustomEventInterstitial.CustomEventInterstitialListener {
        /**
         * Fixed at construction; print puts it before each callback, e.g. "DFPBanner:
         * onBannerClicked()".
         */
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        private void print(String callback) {
            System.out.println(name + ": " + callback);
        }

        /**
         * Prints only the loaded view's simple class name, so view must not be null or getClass
         * throws.
         */
        public void onBannerLoaded(View view) { print("onBannerLoaded(" + view.getClass().getSimpleName() + ")"); }
        /**
         * The code is joined through its toString, and a null code prints as "null".
         */
        public void onBannerFailed(MoPubErrorCode code) { print("onBannerFailed(" + code + ")"); }
        public void onBannerClicked() { print("onBannerClicked()"); }
        public void onInterstitialLoaded() { print("onInterstitialLoaded()"); }
        public void onInterstitialFailed(MoPubErrorCode code) { print("onInterstitialFailed(" + code + ")"); }
        public void onInterstitialShown() { print("onInterstitialShown()"); }
        public void onInterstitialClicked() { print("onInterstitialClicked()"); }
        public void onInterstitialDismissed() { print("onInterstitialDismissed()"); }
    }
}
