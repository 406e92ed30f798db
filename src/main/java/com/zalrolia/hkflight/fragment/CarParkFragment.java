/*
 * Shows car parks from a CarParkLoader under a header row inflated from carparkheader. The list
 * starts in its progress state. When loading finishes, a new CarParkAdapter is set and the list is
 * revealed. If nothing came back, a toast says whether the network is missing or there is simply
 * no data.
 */
package com.zalrolia.hkflight.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.adapter.CarParkAdapter;
import com.zalrolia.hkflight.loader.CarParkLoader;
import com.zalrolia.hkflight.model.CarPark;
import com.zalrolia.util.NetworkUtils;

import java.util.List;

public class CarParkFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    private CarParkAdapter carParkAdapter;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<CarPark> result = (List<CarPark>) data;
        showCarParks(loader, result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListShown(false);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = new LinearLayout(getActivity());
        inflater.inflate(R.layout.carparkheader, layout, true);
        // The header is attached while the list has no adapter, since older Android versions
        // reject addHeaderView once an adapter is set.
        setListAdapter(null);
        ListView lv = getListView();
        lv.addHeaderView(layout);
        // The arguments are passed on, but onCreateLoader does not use them.
        getLoaderManager().initLoader(0, getArguments(), this);
    }


    @Override
    public Loader<List<CarPark>> onCreateLoader(int id, Bundle args) {
        return new CarParkLoader(getActivity());
    }

    public void showCarParks(Loader<List<CarPark>> loader, List<CarPark> result) {
        carParkAdapter = new CarParkAdapter(getActivity(), result);
        setListAdapter(carParkAdapter);
        // The reveal is animated only when the fragment is resumed and visible.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        // result must be non-null; an empty list leaves the header shown and raises a toast.
        if (result.size() == 0) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.require_internet), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.nodata), Toast.LENGTH_SHORT).show();
            }
            return;
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

}
