/*
 * Loads carpark.php and builds a CarPark per object from a required "name" and an optional
 * "vacancy" that becomes an empty string when absent.
 */
package com.zalrolia.hkflight.loader;

import android.content.Context;

import com.zalrolia.hkflight.model.CarPark;

import org.json.JSONException;
import org.json.JSONObject;

/** The airport's car parks. */
public class CarParkLoader extends JsonListLoader<CarPark> {

    public CarParkLoader(Context context) {
        super(context, "carpark.php");
    }

    @Override
    protected CarPark parse(JSONObject json) throws JSONException {
        return new CarPark(json.getString("name"), json.optString("vacancy"));
    }
}
