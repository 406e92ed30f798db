package com.zalrolia.hkflight;

import android.os.Bundle;
import android.os.Handler;

/**
 * Tracks the flight in the extra "searchFlight" on the radar page, with the radar prefs. With
 * "radar_auto_refresh" on it reloads every "radar_update_interval" seconds.
 */
public class RadarActivity extends WebActivity {

    private final Handler handler = new Handler();

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            // After a failed load, the failed page is tried again rather than the error page.
            if ("file:///android_asset/error.html".equals(webView.getUrl())) {
                webView.loadUrl(failedUrl);
            } else {
                webView.reload();
            }
            handler.postDelayed(this, getInterval());
        }
    };

    @Override
    protected String getPage() {
        return "radar.php?flight=" + encode(getIntent().getStringExtra("searchFlight"))
                + "&addition=" + encode(prefs.getString("radar_addition", "none"))
                + "&altitude=" + encode(prefs.getString("radar_altitude_unit", "ft"))
                + "&speed=" + encode(prefs.getString("radar_speed_unit", "kt"));
    }

    private long getInterval() {
        return Long.parseLong(prefs.getString("radar_update_interval", "30")) * 1000L;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (prefs.getBoolean("radar_auto_refresh", false)) {
            handler.postDelayed(reload, getInterval());
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(reload);
        super.onDestroy();
    }
}
