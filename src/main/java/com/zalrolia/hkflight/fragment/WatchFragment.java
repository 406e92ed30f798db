/*
 * Shows the watched flights as a list, with on-screen buttons to clear the list, refresh flight
 * status and start or stop the monitoring service. A loader with id 0 supplies the flights to
 * showFlights, which builds the adapter and starts one FlightUpdateTask on the first delivery,
 * then only swaps the data afterwards. reloadLoader re-queries on each resume. This class
 * registers no broadcast receiver, so flight-updated broadcasts, including the one its own clear
 * dialog sends, are not handled here. The service button's label comes from whether the service is
 * running and is refreshed after every toggle.
 */
package com.zalrolia.hkflight.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrolia.hkflight.HKFlightApp;
import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.adapter.FlightAdapter;
import com.zalrolia.hkflight.adapter.FlightStore;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.service.FlightMonitoringService;
import com.zalrolia.hkflight.task.FlightLoader2;
import com.zalrolia.hkflight.task.FlightUpdateTask;
import com.zalrolia.hkflight.util.FlightUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class WatchFragment extends BaseFragment {

    /**
     * The refresh button shows this spinner; showFlights and onLoaderReset hide it.
     */
    private ProgressBar progressBar;
    /**
     * A text view that acts as the start/stop button. It is assigned in onCreateView, which must
     * run before updateServiceButton.
     */
    private TextView serviceButton;

    public WatchFragment() {
    }

    @Override
    public void onLoadFinished(Loader<List<Flight>> loader, List<Flight> data) {
        showFlights(loader, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.watch, container, false);
        root.findViewById(R.id.clearbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });
        root.findViewById(R.id.refreshbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner stays up until the next loader delivery hides it in showFlights.
                progressBar.setVisibility(View.VISIBLE);
                new FlightUpdateTask(getActivity(), true).execute();
            }
        });
        serviceButton = root.findViewById(R.id.servicebuttontext);
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleService();
            }
        });
        progressBar = root.findViewById(R.id.watchloading);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView has assigned serviceButton, so the label matches the
        // service state before any tap.
        updateServiceButton();
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadLoader();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public Loader<List<Flight>> onCreateLoader(int i, Bundle bundle) {
        return new FlightLoader2(this.getActivity());
    }

    public void showFlights(Loader<List<Flight>> listLoader, final List<Flight> flights) {
        // On the first delivery only, the adapter is created in WATCH mode and one status refresh
        // is started. Later deliveries reuse the adapter.
        if (adapter == null) {
            adapter = new FlightAdapter(
                    (AppCompatActivity) getActivity(), flights,
                    FlightAdapter.AdapterMode.WATCH);
            setListAdapter(adapter);
            new FlightUpdateTask(getActivity(), true).execute();
        } else {
            adapter.setFlights(flights);
        }
        registerForContextMenu(getListView());
        showLastUpdate();
        // The spinner is hidden on every delivery, whether or not a refresh was pending.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<Flight>> listLoader) {
        progressBar.setVisibility(View.GONE);
    }

    public void reloadLoader() {
        // The call is skipped while the fragment is detached. A load that is already running is
        // left alone rather than restarted.
        if (!isAdded()) {
            return;
        }
        if (!getLoaderManager().hasRunningLoaders()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    private void showLastUpdate() {
        if (getView() == null) {
            return;
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);
        String serviceLastUpdate = prefs.getString("serviceLastUpdate", "-");
        // Unlike the traditional list, the stored time is shown bare, without the last-update
        // label; "-" means no time has been stored.
        if (!serviceLastUpdate.equals("-")) {
            TextView lastUpdate = getView().findViewById(R.id.lastupdate);
            lastUpdate.setText(serviceLastUpdate);
        }
    }

    private void showClearDialog() {
        new AlertDialog.Builder(this.getActivity())
                .setIcon(android.R.drawable.ic_menu_delete)
                .setTitle(R.string.clear)
                .setMessage(R.string.clear_confirm)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int whichButton) {
                                // Empties the store, then sends FLIGHT_UPDATED locally for
                                // whatever receiver is registered at the time.
                                FlightStore.getInstance(
                                        WatchFragment.this
                                                .getActivity()).clearAll();
                                Intent intent = new Intent(
                                        "com.zalrolia.hkflight.fragment.WatchFragment.FLIGHT_UPDATED");
                                LocalBroadcastManager.getInstance(WatchFragment.this.getActivity())
                                        .sendBroadcast(intent);
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
    }

    private void toggleService() {
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);
        // The branch is chosen by the current running state, so each tap flips it. The "service"
        // preference records the new state, and only a start is reported to analytics.
        if (FlightUtils.isServiceRunning(this.getActivity())) {
            Intent serviceIntent = new Intent(
                    getActivity(),
                    FlightMonitoringService.class);
            getActivity()
                    .getApplicationContext()
                    .stopService(serviceIntent);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("service", false); // save current state
            editor.apply();
        } else {
            Intent serviceIntent = new Intent(
                    getActivity(),
                    FlightMonitoringService.class);
            // On Android O and later a background start must use startForegroundService, and the
            // service must then promote itself to the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity()
                        .getApplicationContext()
                        .startForegroundService(serviceIntent);
            } else {
                getActivity()
                        .getApplicationContext()
                        .startService(serviceIntent);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("service", true); // save current state
            editor.apply();
            final HKFlightApp application = (HKFlightApp) getActivity()
                    .getApplication();
            final Tracker t = application.getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("UI_ACTION")
                    .setAction("WATCH_LIST")
                    .setLabel("START_SERVICE").build());
        }
        // Relabels the button from isServiceRunning right after the start or stop request.
        updateServiceButton();
    }

    private void updateServiceButton() {
        if (FlightUtils.isServiceRunning(this.getActivity())) {
            serviceButton.setText(R.string.stop_service);
        } else {
            serviceButton.setText(R.string.start_service);
        }
    }
}
