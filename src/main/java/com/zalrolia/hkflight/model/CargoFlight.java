/*
 * A Flight that Flight.create builds for the cargo lists; it adds nothing.
 */
package com.zalrolia.hkflight.model;

import org.json.JSONObject;

public class CargoFlight extends Flight {

    CargoFlight(JSONObject json) {
        super(json);
    }
}
