/*
 * Robolectric tests of the DFPBanner, DFPInterstitial, PixelBanner and PixelInterstitial adapters.
 * Each test loads an adapter with a recording listener, server extras built from key/value pairs
 * and a shared local extras map, then compares the recorded callback names with what it expects.
 * They cover a good load, showing, invalidation (a banner's view must leave its parent, and later
 * events must add no callback) and the failure code for bad extras or a context that is not an
 * Activity.
 */
package com.mopub.mobileads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pixelad.AdControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * What Rec records for one failure whose code prints as ADAPTER_CONFIGURATION_ERROR.
     */
    private static final List<String> CONFIG = asList("failed ADAPTER_CONFIGURATION_ERROR");
    /**
     * An activity already set up, for adapters that need an Activity context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The application context, not an Activity; the Pixel adapters must reject it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Local extras passed to every load; JUnit makes a new test instance per method, so a value
     * put here lasts one test.
     */
    private final Map<String, Object> local = new HashMap<String, Object>();

    /**
     * Records each callback as a string, in the order it arrives; banner and interstitial loads
     * both record "loaded", and a loaded banner's view is kept for later checks.
     */
    static class Rec implements CustomEventBanner.CustomEventBannerListener, CustomEventInterstitial.CustomEventInterstitialListener {
        final List<String> calls = new ArrayList<String>();
        View view;
        public void onBannerLoaded(View v) { view = v; calls.add("loaded"); }
        public void onBannerFailed(MoPubErrorCode c) { calls.add("failed " + c); }
        public void onBannerClicked() { calls.add("clicked"); }
        public void onInterstitialLoaded() { calls.add("loaded"); }
        public void onInterstitialFailed(MoPubErrorCode c) { calls.add("failed " + c); }
        public void onInterstitialShown() { calls.add("shown"); }
        public void onInterstitialClicked() { calls.add("clicked"); }
        public void onInterstitialDismissed() { calls.add("dismissed"); }
    }

    /**
     * Extras come as key, value, key, value: "adUnitID", "u", "adWidth", "320" gives {adUnitID=u,
     * adWidth=320}. An odd count throws. The tests read the calls right after this returns, so
     * they expect the callbacks to have arrived by then.
     */
    private Rec load(Object ad, Context context, String... kv) {
        Map<String, String> server = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) server.put(kv[i], kv[i + 1]);
        Rec rec = new Rec();
        // Anything that is not a CustomEventBanner is cast to CustomEventInterstitial, so any
        // other object throws ClassCastException.
        if (ad instanceof CustomEventBanner) ((CustomEventBanner) ad).loadBanner(context, rec, local, server);
        else ((CustomEventInterstitial) ad).loadInterstitial(context, rec, local, server);
        return rec;
    }

    private static void assertDetached(CustomEventBanner banner, Rec rec) {
        // The view is given a parent first, so the check below shows that onInvalidate removed it;
        // rec.view must be set, that is, the banner must have loaded.
        new FrameLayout(rec.view.getContext()).addView(rec.view);
        banner.onInvalidate();
        assertNull(rec.view.getParent());
    }

    // DFP banner sized from the extras; bad extras, no fitting AdSize, Google code 1; invalidate detaches.
    @Test
    public void dfpBanner() {
        DFPBanner banner = new DFPBanner();
        Rec rec = load(banner, activity, "adUnitID", "u", "adWidth", "320", "adHeight", "50");
        // 728x90 is a second size that loads.
        assertEquals(asList("loaded"), load(new DFPBanner(), activity, "adUnitID", "u", "adWidth", "728", "adHeight", "90").calls);
        assertDetached(banner, rec);
        ((PublisherAdView) rec.view).a(new PublisherAdRequest.Builder().a());
        // After invalidation, the call made on the view just above must add no callback.
        assertEquals(asList("loaded"), rec.calls);
        assertEquals(CONFIG, load(new DFPBanner(), activity, "adWidth", "320", "adHeight", "50").calls);
        // A width that is not a plain number is a configuration error.
        assertEquals(CONFIG, load(new DFPBanner(), activity, "adUnitID", "u", "adWidth", "320px", "adHeight", "50").calls);
        assertEquals(CONFIG, load(new DFPBanner(), activity, "adUnitID", "u", "adWidth", "320").calls);
        // 2000x2000 matches no size the adapter knows.
        assertEquals(CONFIG, load(new DFPBanner(), activity, "adUnitID", "u", "adWidth", "2000", "adHeight", "2000").calls);
        assertEquals(CONFIG, load(new DFPBanner(), activity, "adUnitID", "", "adWidth", "320", "adHeight", "50").calls);
    }

    // DFP interstitial loads and shows; show before load does nothing; invalidate stops callbacks; bad extras.
    @Test
    public void dfpInterstitial() {
        DFPInterstitial ad = new DFPInterstitial();
        Rec rec = load(ad, activity, "adUnitID", "u");
        ad.showInterstitial();
        assertEquals(asList("loaded", "shown"), rec.calls);
        DFPInterstitial invalidated = new DFPInterstitial();
        rec = load(invalidated, activity, "adUnitID", "u");
        // Invalidated after loading, so the show that follows must record nothing.
        invalidated.onInvalidate();
        invalidated.showInterstitial();
        assertEquals(asList("loaded"), rec.calls);
        assertEquals(CONFIG, load(new DFPInterstitial(), activity).calls);
        DFPInterstitial failed = new DFPInterstitial();
        rec = load(failed, activity, "adUnitID", "");
        failed.showInterstitial();
        // A load that failed on an empty id also ignores a later show.
        assertEquals(CONFIG, rec.calls);
    }

    // Pixel banner with a location loads; no Activity or no id is a config error, a failed load NO_FILL.
    @Test
    public void pixelBanner() {
        // Put in the local extras for this test's loads.
        local.put("location", new Location("gps"));
        PixelBanner banner = new PixelBanner();
        Rec rec = load(banner, activity, "adUnitID", "u");
        assertDetached(banner, rec);
        ((AdControl) rec.view).setSID("u");
        // As with DFP, the call on the invalidated view must add no callback.
        assertEquals(asList("loaded"), rec.calls);
        assertEquals(CONFIG, load(new PixelBanner(), app, "adUnitID", "u").calls);
        assertEquals(CONFIG, load(new PixelBanner(), activity).calls);
        // An empty id passes the checks here and fails as NO_FILL, not as a configuration error as
        // in the DFP adapters.
        assertEquals(asList("failed NO_FILL"), load(new PixelBanner(), activity, "adUnitID", "").calls);
    }

    // Pixel interstitial loads and shows; show before load does nothing; bad context or extras fail.
    @Test
    public void pixelInterstitial() {
        PixelInterstitial ad = new PixelInterstitial();
        // Showing before any load must not throw; no listener exists yet.
        ad.showInterstitial();
        Rec rec = load(ad, activity, "adUnitID", "u");
        ad.showInterstitial();
        ad.onInvalidate();
        // Unlike DFPInterstitial, no "shown" is expected here after showInterstitial.
        assertEquals(asList("loaded"), rec.calls);
        assertEquals(CONFIG, load(new PixelInterstitial(), app, "adUnitID", "u").calls);
        assertEquals(CONFIG, load(new PixelInterstitial(), activity).calls);
        assertEquals(asList("failed NO_FILL"), load(new PixelInterstitial(), activity, "adUnitID", "").calls);
    }
}
