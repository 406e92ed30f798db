// Stand-in for Google Analytics' Tracker (not served here): logs each hit and keeps the last one.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private Map<String, String> lastHit;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        lastHit = params;
        Log.i("Tracker", trackingId + " " + params);
    }

    public Map<String, String> getLastHit() {
        return lastHit;
    }
}
