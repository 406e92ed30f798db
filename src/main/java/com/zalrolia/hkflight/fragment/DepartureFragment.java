/*
 * Lists departing flights. onCreateLoader marks the start of loading through the base class and
 * returns a FlightLoader of type DEP built from args, and onLoadFinished passes the result to
 * updateFlightList. A missing adapter or changed args, as argsChanged reports, leads to a new
 * adapter, a scroll to findNextFlightIndex and a new savedArgs. Otherwise the list is pushed into
 * the current adapter only while refreshing is set.
 */
package com.zalrolia.hkflight.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;

import com.zalrolia.hkflight.loader.FlightLoader;
import com.zalrolia.hkflight.adapter.FlightAdapter;
import com.zalrolia.hkflight.model.Flight;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DepartureFragment extends FlightBaseFragment {

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<List<Flight>> loader, List<Flight> data) {
		updateFlightList(loader, data);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<List<Flight>> onCreateLoader(int id, Bundle args) {
		super.beginLoading();
		return new FlightLoader(getActivity(), FlightLoader.FlightType.DEP, args);
	}

	public void updateFlightList(Loader<List<Flight>> loader, List<Flight> data) {
		
		//fall back to an empty list when nothing was loaded
		List<Flight> loadedFlightList = data;

		// A null result is shown as an empty list, but onFlightsLoaded below is still passed the
		// original null.
		if (loadedFlightList == null)
			loadedFlightList = new ArrayList<Flight>();

	
		FlightLoader flightLoader = (FlightLoader) loader;
		if (adapter == null || argsChanged(flightLoader.getArgs(), savedArgs)) {
			adapter = new FlightAdapter(
					(AppCompatActivity) getActivity(), loadedFlightList, FlightAdapter.AdapterMode.NORMAL);
			setListAdapter(adapter);

			getListView().setSelection(findNextFlightIndex(loadedFlightList));
			savedArgs = flightLoader.getArgs();
			lastUpdated = new Date();

		} 
		else {          
			// Outside a refresh, a reload with the same args keeps the current list and
			// lastUpdated.
			if (refreshing) {
				adapter.setFlights(loadedFlightList);
				lastUpdated = new Date();
			}
		}
		super.onFlightsLoaded(data);
	}

}
