/*
 * In the background, reloads each (list, date) that a watched flight belongs to through
 * FlightLoader.load and picks out the fresh copy of each watched flight by its key. The fresh
 * copies go back to FlightStore through updateFlights, and those with a new status text are the
 * task's result. The "serviceLastUpdate" stamp is written only when every day loaded. On the main
 * thread it may then send FLIGHT_UPDATED; subclasses that override onPostExecute must call super
 * to keep that.
 */
package com.zalrolia.hkflight.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrolia.hkflight.adapter.FlightStore;
import com.zalrolia.hkflight.loader.FlightLoader;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.util.FlightUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Refreshes every watched flight from the data server and stores the result. Its result is the
 * flights whose status changed.
 */
public class FlightUpdateTask extends AsyncTask<Void, Void, List<Flight>> {

    /**
     * The application context, so the task holds no Activity while it runs; subclasses use it to
     * notify.
     */
    protected final Context context;

    private final boolean broadcast;

    /** @param broadcast whether to send FLIGHT_UPDATED when done, so that the watch pages reload */
    public FlightUpdateTask(Context context, boolean broadcast) {
        this.context = context.getApplicationContext();
        this.broadcast = broadcast;
    }

    @Override
    protected List<Flight> doInBackground(Void... params) {
        FlightStore store = FlightStore.getInstance(context);
        // Each day of each list is loaded once, however many of its flights are watched.
        Map<String, List<Flight>> days = new HashMap<String, List<Flight>>();
        // Holds only flights found again on the server; a watched flight whose day failed or whose
        // key is no longer listed is not in it.
        List<Flight> refreshed = new ArrayList<Flight>();
        List<Flight> changed = new ArrayList<Flight>();
        boolean failed = false;
        for (Flight flight : store.getFlights()) {
            // Key of the form "<type> <date>", the same prefix as Flight.getKey.
            String day = flight.getFlightType() + " " + flight.getDate();
            if (!days.containsKey(day)) {
                // A null result is stored too, so a failed day is not fetched again for its other
                // watched flights.
                days.put(day, FlightLoader.load(context, flight.getFlightType(), flight.getDate()));
            }
            List<Flight> loaded = days.get(day);
            // null from FlightLoader.load is taken as a failed load; once set, failed stays true.
            failed |= loaded == null;
            for (Flight fresh : loaded == null ? new ArrayList<Flight>() : loaded) {
                // Keys match on type, date and flight number; a list holding the same number twice
                // adds both copies.
                if (fresh.getKey().equals(flight.getKey())) {
                    refreshed.add(fresh);
                    // Any change of the status text counts, for example "Est at 14:30" becoming
                    // "Dep 14:05".
                    if (!fresh.getStatus().equals(flight.getStatus())) {
                        changed.add(fresh);
                    }
                }
            }
        }
        store.updateFlights(refreshed);
        // Skipped if any day failed, so the stamp shows the last refresh in which every day
        // loaded.
        if (!failed) {
            // Gives a stamp of the form "d/M HH:mm HKT" in UTC+8.
            SimpleDateFormat format = new SimpleDateFormat("d/M HH:mm", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            context.getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE).edit()
                    .putString("serviceLastUpdate", format.format(new Date()) + " HKT").apply();
        }
        return changed;
    }

    @Override
    protected void onPostExecute(List<Flight> changed) {
        // Runs on the main thread after doInBackground.
        if (broadcast) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(FlightUtils.FLIGHT_UPDATED));
        }
    }
}
