/*
 * Shows the bus stops from a BusLoader under a header row. The fragment's arguments must carry a
 * type string. A type of from labels the header as destination, any other as origin, and the same
 * bundle is passed to the loader, which receives that type. The list stays in its progress state
 * until the first result. Then a new BusAdapter replaces any previous one, and an empty result
 * raises a toast that separates a missing connection from no data.
 */
package com.zalrolia.hkflight.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.adapter.BusAdapter;
import com.zalrolia.hkflight.loader.BusLoader;
import com.zalrolia.hkflight.model.BusStop;
import com.zalrolia.util.NetworkUtils;

import java.util.List;

public class BusFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Null until the first load finishes.
     */
    private BusAdapter busAdapter;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<BusStop> result = (List<BusStop>) data;
        showBusStops(loader, result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListShown(false);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = new LinearLayout(getActivity());
        inflater.inflate(R.layout.busheader, layout, true);
        TextView tv = layout.findViewById(R.id.term);
        if (getArguments().getString("type").equals("from"))
            tv.setText(R.string.dest);
        else
            tv.setText(R.string.ori);

        // The header is added while no adapter is attached; on older Android versions
        // addHeaderView throws once an adapter is set.
        setListAdapter(null);
        ListView lv = getListView();
        lv.addHeaderView(layout);

        getLoaderManager().initLoader(0, getArguments(), this);
    }


    @Override
    public Loader<List<BusStop>> onCreateLoader(int id, Bundle args) {
        return new BusLoader(getActivity(), args.getString("type"));
    }

    public void showBusStops(Loader<List<BusStop>> loader, List<BusStop> result) {
        busAdapter = new BusAdapter(getActivity(), result);
        setListAdapter(busAdapter);

        // The reveal is animated only when the fragment is resumed and on screen.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        // result must be non-null here; an empty list still shows the header and also raises the
        // toast.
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
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position 0 is the header view
        if (position > 0)
            busAdapter.onItemClicked(position - 1);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }


}
