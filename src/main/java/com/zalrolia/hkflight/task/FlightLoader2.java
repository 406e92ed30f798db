/*
 * Loads the watch list from FlightStore and sorts it with FlightLoader.sort, then caches it as a
 * ListLoader. It listens for the local FLIGHT_UPDATED broadcast, so adding or removing a flight,
 * or a refresh by FlightUpdateTask, reloads it. The receiver is registered in the constructor and
 * unregistered on reset.
 */
package com.zalrolia.hkflight.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrolia.hkflight.adapter.FlightStore;
import com.zalrolia.hkflight.loader.FlightLoader;
import com.zalrolia.hkflight.loader.ListLoader;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.util.FlightUtils;

import java.util.List;

/** The watch list in time order. It loads again whenever FLIGHT_UPDATED is broadcast. */
public class FlightLoader2 extends ListLoader<Flight> {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads at once if started; if stopped, marks the change so onStartLoading forces a
            // load when started again.
            onContentChanged();
        }
    };

    public FlightLoader2(Context context) {
        super(context);
        // Registered for the loader's whole life, until onReset, not just while started, so
        // changes made while stopped are still noted.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(FlightUtils.FLIGHT_UPDATED));
    }

    @Override
    public List<Flight> loadInBackground() {
        List<Flight> flights = FlightStore.getInstance(getContext()).getFlights();
        // Sorted in place: the store's list itself is returned.
        FlightLoader.sort(flights);
        return flights;
    }

    @Override
    protected void onReset() {
        // The cache is cleared and any load cancelled before the receiver goes, after which
        // broadcasts no longer reach this loader.
        super.onReset();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }
}
