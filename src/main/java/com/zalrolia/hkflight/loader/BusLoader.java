/*
 * Loads bus.php for the given type, so "from" gives bus.php?type=from, and builds a BusStop per
 * object. Route and term are required; fare and detail become empty strings when absent.
 */
package com.zalrolia.hkflight.loader;

import android.content.Context;

import com.zalrolia.hkflight.model.BusStop;

import org.json.JSONException;
import org.json.JSONObject;

/** The bus routes "from" or "to" the airport. */
public class BusLoader extends JsonListLoader<BusStop> {

    public BusLoader(Context context, String type) {
        super(context, "bus.php?type=" + type);
    }

    @Override
    protected BusStop parse(JSONObject json) throws JSONException {
        return new BusStop(json.getString("route"), json.getString("term"), json.optString("fare"), json.optString("detail"));
    }
}
