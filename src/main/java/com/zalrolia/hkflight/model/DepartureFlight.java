/*
 * The Flight that Flight.create builds for departures; adds the "checkin" flag, false when absent.
 */
package com.zalrolia.hkflight.model;

import org.json.JSONObject;

public class DepartureFlight extends Flight {

    DepartureFlight(JSONObject json) {
        super(json);
    }

    public boolean isCheckinAvailable() {
        return json.optBoolean("checkin");
    }
}
