/*
 * Loads airline.php through JsonListLoader and turns each JSON object into an Airline from "code"
 * and "name"; both are required, and getString throws if either is missing.
 */
package com.zalrolia.hkflight.loader;

import android.content.Context;

import com.zalrolia.hkflight.model.Airline;

import org.json.JSONException;
import org.json.JSONObject;

/** The airlines for the pro filter. */
public class AirlineLoader extends JsonListLoader<Airline> {

    public AirlineLoader(Context context) {
        super(context, "airline.php");
    }

    @Override
    protected Airline parse(JSONObject json) throws JSONException {
        return new Airline(json.getString("code"), json.getString("name"));
    }
}
