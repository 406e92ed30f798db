/*
 * Persists the watch list and the saved search queries as JSON array strings under "flights" and
 * "queries", reading the whole array and writing it back on every change. One instance per
 * application context is shared, and every public method is synchronized on it so
 * read-modify-write steps don't interleave. Flights are matched by getKey, and addFlight skips a
 * key that is already present.
 */
package com.zalrolia.hkflight.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrolia.hkflight.model.Flight;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch list and the saved search queries, kept across restarts in the prefs file
 * "FlightStore".
 */
public class FlightStore {

    private static FlightStore instance;

    private final Context context;

    private FlightStore(Context context) {
        this.context = context;
    }

    public static synchronized FlightStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Holds only the application context, never an Activity; a different application context
        // replaces the cached instance.
        if (instance == null || instance.context != app) {
            instance = new FlightStore(app);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("FlightStore", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "[]" and unparsable text as an empty array, so callers always get an
     * array, and a damaged value is overwritten at the next save.
     */
    private JSONArray read(String key) {
        try {
            return new JSONArray(prefs().getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The saved queries, the latest first. */
    public synchronized List<String> getQueries() {
        JSONArray array = read("queries");
        List<String> queries = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // optString doesn't throw; an entry that isn't a string comes back as its string form.
            queries.add(array.optString(i));
        }
        return queries;
    }

    public synchronized void saveQuery(String query) {
        // An existing query moves to the front instead of being duplicated: ["b","a"] plus "a"
        // gives ["a","b"].
        List<String> queries = getQueries();
        queries.remove(query);
        queries.add(0, query);
        // apply writes to disk asynchronously, but the in-memory prefs already hold the new value,
        // so a following getQueries sees it.
        prefs().edit().putString("queries", new JSONArray(queries).toString()).apply();
    }

    public synchronized List<Flight> getFlights() {
        JSONArray array = read("flights");
        List<Flight> flights = new ArrayList<Flight>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // An entry that is not an object makes getJSONObject throw and is skipped like any
                // other failing entry.
                flights.add(Flight.fromJson(array.getJSONObject(i)));
            } catch (JSONException e) {
                // a damaged entry is dropped
            }
        }
        return flights;
    }

    private void save(List<Flight> flights) {
        JSONArray array = new JSONArray();
        for (Flight flight : flights) {
            array.put(flight.toJson());
        }
        prefs().edit().putString("flights", array.toString()).apply();
    }

    /** Adds the flight unless it is watched already. */
    public synchronized void addFlight(Flight flight) {
        List<Flight> flights = getFlights();
        if (indexOf(flights, flight) < 0) {
            flights.add(flight);
            save(flights);
        }
    }

    public synchronized void removeFlight(Flight flight) {
        List<Flight> flights = getFlights();
        int index = indexOf(flights, flight);
        if (index >= 0) {
            flights.remove(index);
            save(flights);
        }
    }

    /** Stores refreshed flights in place of those watched; flights no longer watched are left out. */
    public synchronized void updateFlights(List<Flight> refreshed) {
        // Only watched keys are replaced: a refreshed flight that isn't watched is ignored, and
        // watched flights missing from refreshed stay as they were. The list is saved even when
        // nothing changed.
        List<Flight> flights = getFlights();
        for (Flight flight : refreshed) {
            int index = indexOf(flights, flight);
            if (index >= 0) {
                flights.set(index, flight);
            }
        }
        save(flights);
    }

    public synchronized void clearAll() {
        // Clears only the watch list; the saved queries stay.
        prefs().edit().remove("flights").apply();
    }

    private static int indexOf(List<Flight> flights, Flight flight) {
        for (int i = 0; i < flights.size(); i++) {
            // Compares by getKey alone, so two Flight objects with the same key count as the same
            // flight.
            if (flights.get(i).getKey().equals(flight.getKey())) {
                return i;
            }
        }
        return -1;
    }
}
