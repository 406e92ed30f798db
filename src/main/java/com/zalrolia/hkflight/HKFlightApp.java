/*
 * Keeps process-wide state on the Application object: a searching flag and query that the pages
 * set and read through plain getters and setters, and one Tracker made on the first request.
 */
package com.zalrolia.hkflight;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the search state that the flight pages share, and the one analytics tracker.
 */
public class HKFlightApp extends Application {

    private Tracker tracker;

    private boolean searching;

    private String searchQuery;

    /**
     * Synchronized, so two threads making the first call together still create only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker("hkflight");
        }
        return tracker;
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
