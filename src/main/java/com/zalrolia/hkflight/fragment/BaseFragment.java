/*
 * Shared base for the flight list screens: it forwards taps to the FlightAdapter in adapter and
 * builds a long-press context menu whose items depend on the flight's type, status, schedule and
 * tracking id. Every item is added under a group id equal to the hash of the concrete class's
 * simple name. onContextItemSelected ignores other groups, so when several list fragments are
 * live, only the one that built the menu acts on the choice. Chosen items change the watch list,
 * open history, radar, share or check-in flows, and log events to the app's analytics tracker.
 */
package com.zalrolia.hkflight.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrolia.hkflight.HKFlightApp;
import com.zalrolia.hkflight.HistoryActivity;
import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.RadarActivity;
import com.zalrolia.hkflight.adapter.FlightAdapter;
import com.zalrolia.hkflight.model.CargoFlight;
import com.zalrolia.hkflight.model.DepartureFlight;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.util.FlightUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public abstract class BaseFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<Flight>> {
    /**
     * Assigned by subclasses once flights load; onListItemClick forwards the tapped position to
     * it, so it must be set before the list can be tapped.
     */
    protected FlightAdapter adapter;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        adapter.onItemClicked(position);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only this fragment's own list view gets these items; other views registered for context
        // menus get just the items added by super.
        if (v.getId() == getListView().getId()) {
            menu.setHeaderTitle(getString(R.string.option));

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;
            Flight flight = (Flight) getListView().getItemAtPosition(position);
            // Watch screens are recognised by the concrete class's simple name: they offer Remove,
            // and every other screen may offer Add to watch.
            if (!"WatchFragment".equals(this.getClass().getSimpleName()) && !"TraditionalWatchFragment".equals(this.getClass().getSimpleName())) {
                // Add to watch is hidden when the status begins with At gate, Dep or Cancelled,
                // e.g. "Dep 14:05".
                if (!flight.getStatus().startsWith("At gate") && !flight.getStatus().startsWith("Dep") && !flight.getStatus().startsWith("Cancelled")) {
                    menu.add(getClass().getSimpleName().hashCode(), R.string.add_to_watch, 0, getString(R.string.add_to_watch));
                }
            } else {
                menu.add(getClass().getSimpleName().hashCode(), R.string.remove, 0, getString(R.string.remove));
            }


            // The third argument is the menu order, so items appear as watch (0), history (1),
            // detail (2), share (3), track (4) and check-in (6).
            menu.add(getClass().getSimpleName().hashCode(), R.string.history, 1, getString(R.string.history));

            // Details are offered only within 24 hours either side of the scheduled time.
            if (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS < flight.getScheduledTime().getTime()
                    && flight.getScheduledTime().getTime() < System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS) {
                menu.add(getClass().getSimpleName().hashCode(), R.string.detail, 2, getString(R.string.detail));
            }
            menu.add(getClass().getSimpleName().hashCode(), R.string.share, 3, getString(R.string.share));

            boolean showLiveFlight = false;
            // A tracking id other than the empty string is required before any live-tracking check
            // runs.
            if (!"".equals(flight.getTrackingId())) {
                if (flight.getType().equals("arr")) {
                    // Arrivals qualify while their status is empty or starts with Est at, Dly or
                    // Delay.
                    if ((flight.getStatus().equals("") || flight.getStatus().startsWith("Est at") || flight.getStatus().startsWith("Dly") || flight.getStatus().startsWith("Delay"))
                            && flight.getTrackingId() != null && !"".equals(flight.getTrackingId())) {
                        showLiveFlight = true;
                    }
                } else if (flight.getType().equals("dep")) {
                    if (flight.getStatus().startsWith("Dep")) {
                        // The status minus "Dep" is parsed as the departure time, e.g. "Dep 14:05"
                        // gives " 14:05"; tracking is offered if that time is at most 7,200,000 ms
                        // (2 hours) before now, and an unparseable time leaves it hidden.
                        String timeStr = flight.getStatus().replace("Dep", "");
                        try {
                            Date expectedDate = FlightUtils.parseTime(timeStr, flight);
                            if (new Date().getTime() - expectedDate.getTime() <= 7200000L) {
                                showLiveFlight = true;
                            }
                        } catch (ParseException e) {
                            //do nothing
                        }
                    }
                }
                if (showLiveFlight) {
                    menu.add(getClass().getSimpleName().hashCode(), R.string.track_flight, 4, getString(R.string.track_flight));
                }
            }

            // Check-in needs a departure marked as check-in capable, a status that is empty or
            // starts with Dly, Delay or Est, and a current time earlier than one day after the
            // scheduled time.
            if (flight instanceof DepartureFlight) {
                if (((DepartureFlight) flight).isCheckinAvailable()
                        && (flight.getStatus().equals("") || flight.getStatus().startsWith("Dly") || flight.getStatus().startsWith("Delay") || flight.getStatus().startsWith("Est"))
                        && new Date().getTime() < flight.getScheduledTime().getTime() + DateUtils.DAY_IN_MILLIS) {
                    menu.add(getClass().getSimpleName().hashCode(), R.string.checkin, 6, getString(R.string.checkin));
                }
            }
        }
    }

    /**
     * Handles only items in this class's group and returns false for the rest, so the framework
     * can offer the selection to other fragments.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == getClass().getSimpleName().hashCode()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int menuItemId = item.getItemId();
            int pos = info.position;
            // The position comes from the menu info, so this is the flight that was long-pressed
            // when the menu was built.
            Flight f = (Flight) getListView().getItemAtPosition(pos);
            // The first two characters of the flight number are used as the airline code in the
            // check-in link, so the flight number needs at least two characters.
            String airCode = f.getFlightNo().substring(0, 2);
            if (menuItemId == R.string.add_to_watch) {
                FlightUtils.addToWatch(getActivity(), f);
            } else if (menuItemId == R.string.remove) {
                FlightUtils.removeFromWatch(getActivity(), f);
            } else if (menuItemId == R.string.history) {
                Intent i = new Intent(getActivity(), HistoryActivity.class);
                i.putExtra("flight", f.getDisplayFlightNo());
                i.putExtra("date", f.getDate());
                // Cargo and departure flights send their own type; any other flight sends it
                // prefixed with c, so type "arr" becomes "carr".
                if (f instanceof CargoFlight || f instanceof DepartureFlight)
                    i.putExtra("type", f.getType());
                else
                    i.putExtra("type", "c" + f.getType());
                getActivity().startActivity(i);
            } else if (menuItemId == R.string.detail) {
                FlightAdapter.showDetail(getActivity(), f);
            } else if (menuItemId == R.string.share) {
                // Logs a SHARE event, then offers a plain-text share with the flight number as
                // subject.
                Tracker t = ((HKFlightApp) getActivity().getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("UI_ACTION").setAction("SHARE").setLabel("SHARE").build());

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, f.getFlightNo());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, FlightUtils.getShareText(getActivity(), f));
                getActivity().startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));

            } else if (menuItemId == R.string.track_flight) {
                Tracker t = ((HKFlightApp) getActivity().getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("UI_ACTION").setAction("RADAR").setLabel(f.getDisplayFlightNo()).build());

                Intent i = new Intent(getActivity(), RadarActivity.class);
                // Spaces are removed for the radar search, e.g. "AB 123" becomes "AB123".
                i.putExtra("searchFlight", f.getDisplayFlightNo().replace(" ", ""));
                getActivity().startActivity(i);
            }

            if (menuItemId == R.string.aircraft_info) {
                Tracker t = ((HKFlightApp) getActivity().getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("UI_ACTION").setAction("AIRCRAFT_INFO").setLabel("AIRCRAFT_INFO").build());

                String url = null;
                if (airCode.equals("CX"))
                    url = "http://www.cathaypacific.com/wdsibe/IBEFacade?CARRIER_CODE=CX&ACTION=AIRCRAFT_INFO&AIRCRAFT_TYPE=" + f.getAircraftType();
                else if (airCode.equals("KA"))
                    url = "http://www.dragonair.com/kawdsibe/IBEFacade?CARRIER_CODE=KA&ACTION=AIRCRAFT_INFO&AIRCRAFT_TYPE=" + f.getAircraftType();

                if (url != null && f.getAircraftType() != null && !f.getAircraftType().equals("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(i);
                }
            } else if (menuItemId == R.string.checkin) {
                Tracker t = ((HKFlightApp) getActivity().getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("UI_ACTION").setAction("CHECKIN").setLabel("SHOW_CHECKIN").build());

                // The confirmation cannot be dismissed by back or an outside touch; OK opens the
                // check-in page and Cancel closes the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(R.string.checkin_confirm).setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences prefs = getActivity().getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);
                                // Reads lang from HKFPrefsFile, defaulting to en, and sends it
                                // with the airline code to the check-in page.
                                String currentLang = prefs.getString("lang", "en");
                                String url = "http://checkin.example/checkin.php?airline=" + airCode + "&lang=" + currentLang;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                getActivity().startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
// create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
// show it
                alertDialog.show();
            }
            // Any item in this fragment's group counts as handled, even one that matched no
            // branch.
            return true;
        }
        return false;
    }
}
