/*
 * Cargo arrival list screen: it loads flights of type CARARR. It builds a new FlightAdapter on the
 * first result or when the loader args change, or refreshes the existing adapter's data while a
 * refresh is running. It then passes the result to onFlightsLoaded.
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

public class CargoArrivalFragment extends FlightBaseFragment {

    @Override
    public void onLoadFinished(Loader<List<Flight>> loader, List<Flight> data) {
        showCargoFlights(loader, data);
    }

    @Override
    public Loader<List<Flight>> onCreateLoader(int id, Bundle args) {
        super.beginLoading();
        return new FlightLoader(getActivity(), FlightLoader.FlightType.CARARR, args);
    }

    public void showCargoFlights(Loader<List<Flight>> loader, List<Flight> result) {
        final FlightLoader flightLoader = (FlightLoader) loader;
        // A null result becomes an empty list for the adapter, but onFlightsLoaded still receives
        // the original value.
        List<Flight> data = (result == null) ? new ArrayList<Flight>() : result;
        if (adapter == null || argsChanged(flightLoader.getArgs(), savedArgs)) {
            adapter = new FlightAdapter((AppCompatActivity) getActivity(), data, FlightAdapter.AdapterMode.NORMAL);
            setListAdapter(adapter);
            // After a rebuild the list scrolls to findNextFlightIndex's choice, and the args are
            // saved as the baseline for the next comparison.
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
