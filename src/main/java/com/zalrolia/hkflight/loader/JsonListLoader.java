/*
 * Fetches one page of the data server as a JSON array through FlightUtils.fetch and turns each
 * element into an item with the subclass's parse. The fetch runs on the loader's background
 * thread, and ListLoader caches and delivers the resulting list.
 */
package com.zalrolia.hkflight.loader;

import android.content.Context;

import com.zalrolia.hkflight.util.FlightUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Loads a data server page's JSON array; an empty list, never null, when it cannot be had. */
public abstract class JsonListLoader<T> extends ListLoader<T> {

    /**
     * The page path with any query, handed to FlightUtils.fetch, which adds the server address and
     * the "lang" parameter.
     */
    private final String page;

    protected JsonListLoader(Context context, String page) {
        super(context);
        this.page = page;
    }

    protected abstract T parse(JSONObject json) throws JSONException;

    @Override
    public List<T> loadInBackground() {
        List<T> items = new ArrayList<T>();
        try {
            JSONArray array = FlightUtils.fetch(getContext(), page);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, so a single
                // bad element fails the whole page.
                items.add(parse(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // Drops any items parsed before the failure, so the result is either the whole page or
            // nothing, never a part of it.
            items.clear();
        }
        return items;
    }
}
