/*
 * Shows the watched flights as a list, with an action-bar switch for the background monitoring
 * service plus clear and refresh actions. A loader with id 0, built by onCreateLoader, feeds
 * onLoadFinished, which hands the list to showFlights. The first delivery creates the adapter and
 * starts a FlightUpdateTask; later deliveries only swap the data. Every re-query goes through
 * reloadLoader, which runs on resume, on each menu rebuild and when the local flight-updated
 * broadcast arrives. Both receivers are registered in onStart and removed in onStop, so broadcasts
 * are handled only while the fragment is started.
 */
package com.zalrolia.hkflight.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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

public class TraditionalWatchFragment extends BaseFragment {

    /**
     * Overlay shown while a manual refresh runs. It is assigned in onCreateView and hidden only by
     * the flight-update receiver, so showProgress and hideProgress need the view to have been
     * created first.
     */
    private View progressHolder;

    public TraditionalWatchFragment() {
    }

    @Override
    public void onLoadFinished(Loader<List<Flight>> loader, List<Flight> data) {
        showFlights(loader, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, so the service switch and
        // the clear and refresh items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.flight, container, false);
        // The shared flight layout carries a date button that this watch list does not use, so it
        // is hidden here.
        root.findViewById(R.id.date_btn).setVisibility(View.GONE);
        this.progressHolder = root.findViewById(R.id.progressBarHolder);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 0 instead of starting a new query.
        // restartLoader in reloadLoader is the call that forces a fresh query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadLoader();
    }

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        // This is the same local action the clear dialog here sends. The receiver answers it by
        // reloading the list and hiding the progress overlay.
        filter.addAction("com.zalrolia.hkflight.fragment.WatchFragment.FLIGHT_UPDATED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(flightUpdateReceiver, filter);
        final IntentFilter filter2 = new IntentFilter();
        // This receiver goes through the activity's normal registration rather than
        // LocalBroadcastManager, so the stop announcement is seen here only when it is sent as a
        // regular broadcast.
        filter2.addAction("com.zalrolia.hkflight.service.FlightMonitoringService.STOP");
        getActivity().registerReceiver(serviceStopReceiver, filter2);
    }

    @Override
    public void onStop() {
        // Each unregister matches a register in onStart. Removing a receiver that was never
        // registered throws IllegalArgumentException, so these calls must stay paired with
        // onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(flightUpdateReceiver);
        getActivity().unregisterReceiver(serviceStopReceiver);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        addMenuItems(menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Every menu rebuild also re-queries the list unless a load is already running. This
        // includes the rebuilds that invalidateOptionsMenu triggers after the service is toggled.
        reloadLoader();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 1002: // refresh
                // The overlay goes up before the task starts and comes down only when a
                // flight-updated broadcast reaches flightUpdateReceiver.
                showProgress();
                new FlightUpdateTask(this.getActivity(), true).execute();
                break;
            case 1009: // clear
                this.showClearDialog();
                break;
        }
        // Both handled ids still fall through to the superclass, so the value returned is whatever
        // the superclass decides.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Ids 1009 and 1002 are the ones onOptionsItemSelected switches on. Id 1008 is never matched
     * there, because the switch view handles its own taps.
     */
    protected void addMenuItems(final Menu menu) {
        MenuItem menuItem = menu.add(Menu.NONE, 1008, Menu.NONE, R.string.auto_update);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SwitchCompat actionView = new SwitchCompat(getActivity());
        actionView.setText(R.string.auto_update);
        // The initial state is read from the running service, not from the saved preference, so a
        // rebuilt menu shows whether monitoring is actually active.
        actionView.setChecked(FlightUtils.isServiceRunning(this.getActivity()));
        actionView.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                              boolean isChecked) {
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "HKFPrefsFile", Context.MODE_PRIVATE);
                // The branch is chosen by whether the service is running, not by isChecked, so
                // each tap flips the current service state.
                if (FlightUtils.isServiceRunning(TraditionalWatchFragment.this.getActivity())) {
                    Intent serviceIntent = new Intent(
                            TraditionalWatchFragment.this.getActivity(),
                            FlightMonitoringService.class);
                    TraditionalWatchFragment.this.getActivity()
                            .getApplicationContext()
                            .stopService(serviceIntent);
                    // Rebuilding the menu recreates this switch from isServiceRunning and, through
                    // onCreateOptionsMenu, reloads the list.
                    TraditionalWatchFragment.this.getActivity()
                            .invalidateOptionsMenu();
                    // The "service" flag in HKFPrefsFile records the new state on both branches.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("service", false); // save current state
                    editor.apply();
                } else {
                    Intent serviceIntent = new Intent(
                            TraditionalWatchFragment.this.getActivity(),
                            FlightMonitoringService.class);
                    // From Android O on, a start made from the background must use
                    // startForegroundService. The service is then required to call startForeground
                    // shortly afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        TraditionalWatchFragment.this.getActivity()
                                .getApplicationContext()
                                .startForegroundService(serviceIntent);
                    } else {
                        TraditionalWatchFragment.this.getActivity()
                                .getApplicationContext()
                                .startService(serviceIntent);
                    }
                    TraditionalWatchFragment.this.getActivity()
                            .invalidateOptionsMenu();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("service", true); // save current state
                    editor.apply();
                    // Only starts are reported to analytics, as a UI_ACTION / WATCH_LIST /
                    // START_SERVICE event; stops send nothing.
                    final HKFlightApp application = (HKFlightApp) TraditionalWatchFragment.this.getActivity()
                            .getApplication();
                    final Tracker t = application.getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("UI_ACTION")
                            .setAction("WATCH_LIST")
                            .setLabel("START_SERVICE").build());
                }
            }
        });
        menuItem.setActionView(actionView);
        menu.add(Menu.NONE, 1009, 1, R.string.clear)
                .setIcon(R.drawable.ic_menu_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 1002, 2, R.string.refresh)
                .setIcon(R.drawable.ic_menu_refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public Loader<List<Flight>> onCreateLoader(int i, Bundle bundle) {
        // The id and args are ignored, so the same kind of loader is built for any id.
        return new FlightLoader2(this.getActivity());
    }

    public void showFlights(Loader<List<Flight>> listLoader, final List<Flight> flights) {
        // The adapter field is inherited. While it is null this is the first delivery, so the
        // adapter is created in TRAD_WATCH mode and one FlightUpdateTask is started to refresh the
        // stored flights.
        if (adapter == null) {
            adapter = new FlightAdapter(
                    (AppCompatActivity) getActivity(), flights,
                    FlightAdapter.AdapterMode.TRAD_WATCH);
            setListAdapter(adapter);
            new FlightUpdateTask(getActivity(), true).execute();
        } else {
            adapter.setFlights(flights);
        }
        // This runs on every delivery, registering the same list view for its context menu again
        // each time.
        registerForContextMenu(getListView());
        showLastUpdate();
    }

    private void reloadLoader() {
        // Broadcasts and menu rebuilds can arrive while the fragment is not attached, when its
        // loader manager cannot be used, so those calls return here.
        if (!isAdded()) {
            return;
        }
        // Skipping the restart while a load is running keeps an in-flight query from being
        // replaced when resume, a menu rebuild and a broadcast land close together.
        if (!getLoaderManager().hasRunningLoaders()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    private void showLastUpdate() {
        // This is reached from loader callbacks, which can come while no view exists.
        if (getView() == null) {
            return;
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);
        String serviceLastUpdate = prefs.getString("serviceLastUpdate", "-");
        // "-" is the default returned when no time has been stored. In that case the label keeps
        // its layout text; otherwise it reads the last-update string, a space and the stored
        // value.
        if (!serviceLastUpdate.equals("-")) {
            TextView lastUpdate = getView().findViewById(R.id.lastupdate);
            lastUpdate.setText(getString(R.string.last_update) + " " + serviceLastUpdate);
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
                                // Clearing the store does not touch the adapter. The broadcast
                                // that follows makes flightUpdateReceiver reload the now-empty
                                // list, provided the fragment is started.
                                FlightStore.getInstance(
                                        TraditionalWatchFragment.this
                                                .getActivity()).clearAll();
                                Intent intent = new Intent(
                                        "com.zalrolia.hkflight.fragment.WatchFragment.FLIGHT_UPDATED");
                                LocalBroadcastManager.getInstance(TraditionalWatchFragment.this.getActivity())
                                        .sendBroadcast(intent);
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
    }

    protected void showProgress() {
        progressHolder.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressHolder.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<List<Flight>> listLoader) {
    }

    private final BroadcastReceiver flightUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The filter registers only this action, so this check just guards the reload.
            if (intent.getAction().equals(
                    "com.zalrolia.hkflight.fragment.WatchFragment.FLIGHT_UPDATED")) {
                reloadLoader();
                hideProgress();
            }
        }
    };

    private final BroadcastReceiver serviceStopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.zalrolia.hkflight.service.FlightMonitoringService.STOP")) {
                // Rebuilding the menu re-reads isServiceRunning, so the switch turns off once the
                // service announces that it is stopping.
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    };
}
