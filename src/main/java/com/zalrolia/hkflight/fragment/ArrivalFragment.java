/*
 * Arrival list screen: it creates a FlightLoader of type ARR from the loader args. On each result
 * it rebuilds the FlightAdapter when there is none yet or the args differ from the saved ones, or
 * swaps in the new data during a refresh. It then hands the result to onFlightsLoaded.
 */
package com.zalrolia.hkflight.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;

import com.zalrolia.hkflight.adapter.FlightAdapter;
import com.zalrolia.hkflight.loader.FlightLoader;
import com.zalrolia.hkflight.model.Flight;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArrivalFragment extends FlightBaseFragment {

    @Override
    public void onLoadFinished(Loader<List<Flight>> loader, List<Flight> data) {
        showFlights(loader, data);
    }


    @Override
    public Loader<List<Flight>> onCreateLoader(int id, Bundle args) {
        super.beginLoading();
        return new FlightLoader(getActivity(), FlightLoader.FlightType.ARR, args);
    }

    public void showFlights(Loader<List<Flight>> loader, List<Flight> result) {
        FlightLoader flightLoader = (FlightLoader) loader;
        // A null result is shown as an empty list, while the original result, null included, still
        // goes to onFlightsLoaded.
        List<Flight> data = (result == null) ? new ArrayList<Flight>() : result;
        if (adapter == null || argsChanged(flightLoader.getArgs(), savedArgs)) {
            adapter = new FlightAdapter((AppCompatActivity) getActivity(), data, FlightAdapter.AdapterMode.NORMAL);
            setListAdapter(adapter);
            // A new adapter jumps the list to the index findNextFlightIndex picks, and the args
            // are saved so a later load with the same args only refreshes.
            getListView().setSelection(findNextFlightIndex(data));
            savedArgs = flightLoader.getArgs();
            lastUpdated = new Date();
        } else if (refreshing) {
            adapter.setFlights(data);
            lastUpdated = new Date();
        }

        super.onFlightsLoaded(result);
    }
}
