/*
 * Fetches flight.php for one type and date through FlightUtils.fetch, builds each Flight with
 * Flight.create, and sorts the list by date-time. loadInBackground then keeps the flights whose
 * number, display number or port contains the query, ignoring case. load and sort are static, so
 * they work without a loader.
 */
package com.zalrolia.hkflight.loader;

import android.content.Context;
import android.os.Bundle;

import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.util.FlightUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Loads one day's flights of one type, args "date" ("yyyy-M-d"), filtered by args "query" when
 * there is one. The result is null when the load fails.
 */
public class FlightLoader extends ListLoader<Flight> {

    public enum FlightType {
        ARR, DEP, CARARR, CARDEP
    }

    private final FlightType type;

    private final Bundle args;

    public FlightLoader(Context context, FlightType type, Bundle args) {
        super(context);
        this.type = type;
        this.args = args;
    }

    public Bundle getArgs() {
        return args;
    }

    @Override
    public List<Flight> loadInBackground() {
        List<Flight> flights = load(getContext(), type, args.getString("date"));
        String query = args.getString("query");
        // A failed load stays null, so callers can tell a failure from an empty day; with no
        // query, the full sorted list comes back.
        if (flights == null || query == null) {
            return flights;
        }
        // A blank query left after trimming matches every flight, since every string contains "".
        query = query.trim().toLowerCase(Locale.ENGLISH);
        List<Flight> found = new ArrayList<Flight>();
        for (Flight flight : flights) {
            if (flight.getFlightNo().toLowerCase(Locale.ENGLISH).contains(query)
                    || flight.getDisplayFlightNo().toLowerCase(Locale.ENGLISH).contains(query)
                    || flight.getPort().toLowerCase(Locale.ENGLISH).contains(query)) {
                found.add(flight);
            }
        }
        return found;
    }

    /** The day's flights of the type in time order, or null when they cannot be had. */
    public static List<Flight> load(Context context, FlightType type, String date) {
        try {
            // The type name is lower-cased, so CARDEP requests flight.php?type=cardep, and the
            // date is appended as given, without encoding.
            JSONArray array = FlightUtils.fetch(context, "flight.php?type=" + type.name().toLowerCase(Locale.ENGLISH) + "&date=" + date);
            List<Flight> flights = new ArrayList<Flight>();
            for (int i = 0; i < array.length(); i++) {
                flights.add(Flight.create(type, date, array.getJSONObject(i)));
            }
            sort(flights);
            return flights;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static void sort(List<Flight> flights) {
        Collections.sort(flights, new Comparator<Flight>() {
            @Override
            public int compare(Flight a, Flight b) {
                // Sorts ascending by getDateTime; Collections.sort is stable, so flights with
                // equal times keep their fetched order.
                return a.getDateTime().compareTo(b.getDateTime());
            }
        });
    }
}
