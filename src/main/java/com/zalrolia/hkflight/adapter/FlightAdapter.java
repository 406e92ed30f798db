/*
 * Backs a flight list whose rows show a Flight's time, number, port and status, plus the date
 * outside NORMAL mode. Status colors come from getStatusColor, which reads user-set colors from
 * the prefs file. A row click leads to showDetail, a dialog of schedule, port, status, aircraft
 * and gate. Both static helpers work without an adapter, and setFlights replaces the whole list.
 */
package com.zalrolia.hkflight.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.model.Flight;

import java.util.List;

public class FlightAdapter extends BaseAdapter {

    /**
     * NORMAL hides the date; WATCH and TRAD_WATCH both show it and are otherwise handled alike
     * here.
     */
    public enum AdapterMode {
        NORMAL, WATCH, TRAD_WATCH
    }

    /** A flight that arrives or leaves this much after its scheduled time counts as late. */
    private static final long LATE_MILLIS = 15 * DateUtils.MINUTE_IN_MILLIS;

    private final AppCompatActivity activity;

    /**
     * Not final because setFlights swaps it. getCount and getItem read it directly, so it must not
     * be null.
     */
    private List<Flight> flights;

    private final AdapterMode mode;

    public FlightAdapter(AppCompatActivity activity, List<Flight> flights, AdapterMode mode) {
        this.activity = activity;
        this.flights = flights;
        this.mode = mode;
    }

    /**
     * Keeps the list as given; notifyDataSetChanged makes the view rebind its rows from it.
     */
    public void setFlights(List<Flight> flights) {
        this.flights = flights;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return flights.size();
    }

    @Override
    public Flight getItem(int position) {
        return flights.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids don't follow a flight across setFlights.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.flight_row, parent, false);
        Flight flight = getItem(position);
        TextView date = row.findViewById(R.id.flight_date);
        date.setText(flight.getDate());
        // The watch lists hold flights of several days.
        date.setVisibility(mode == AdapterMode.NORMAL ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById(R.id.flight_time)).setText(flight.getTime());
        ((TextView) row.findViewById(R.id.flight_no)).setText(flight.getDisplayFlightNo());
        ((TextView) row.findViewById(R.id.flight_port)).setText(flight.getPort());
        TextView status = row.findViewById(R.id.flight_status);
        status.setText(flight.getStatus());
        // The color is recomputed on each bind from the prefs, so a changed color setting shows at
        // the next redraw.
        status.setTextColor(getStatusColor(activity, flight));
        return row;
    }

    public void onItemClicked(int position) {
        showDetail(activity, getItem(position));
    }

    /**
     * Cancelled: warning_color; "Dly" or "Delay": delay_color; at the gate or departed:
     * arrived_color, or arrived_delay_color when late; else normal_color.
     */
    public static int getStatusColor(Context context, Flight flight) {
        // A default applies when no color is saved. A status of "Delayed" matches the Delay prefix
        // and, with no delay_color set, gets opaque red 0xFFFF0000.
        SharedPreferences prefs = context.getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);
        String status = flight.getStatus();
        // Prefixes are checked in this order and the first match wins, so a status starting
        // "Cancelled" is never treated as a delay.
        if (status.startsWith("Cancelled")) {
            return prefs.getInt("warning_color", 0xFFFF7C00);
        } else if (status.startsWith("Dly") || status.startsWith("Delay")) {
            return prefs.getInt("delay_color", 0xFFFF0000);
        } else if (status.startsWith("At gate") || status.startsWith("Dep")) {
            // A flight is late only when more than 15 minutes past schedule: scheduled 10:00 and
            // actual 10:20 is late, but actual 10:15 exactly is not.
            if (flight.getDateTime().getTime() > flight.getScheduledTime().getTime() + LATE_MILLIS) {
                return prefs.getInt("arrived_delay_color", 0xFFFFE100);
            }
            return prefs.getInt("arrived_color", 0xFF66FF00);
        }
        return prefs.getInt("normal_color", 0xFFFFFFFF);
    }

    public static void showDetail(Activity activity, Flight flight) {
        // Type "arr" labels the port as the origin, and any other type labels it as the
        // destination.
        String message = activity.getString(R.string.scheduled) + ": " + flight.getDate() + " " + flight.getTime()
                + "\n" + activity.getString("arr".equals(flight.getType()) ? R.string.ori : R.string.dest) + ": " + flight.getPort()
                + "\n" + activity.getString(R.string.status) + ": " + flight.getStatus()
                + "\n" + activity.getString(R.string.aircraft) + ": " + flight.getAircraftType()
                + "\n" + activity.getString(R.string.gate) + ": " + flight.getGate();
        // The flight number is the title, and OK only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(flight.getDisplayFlightNo())
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
