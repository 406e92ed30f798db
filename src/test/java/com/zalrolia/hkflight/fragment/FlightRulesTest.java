/*
 * Checks the rules behind the flight pages: which list index counts as the next flight, when new
 * load arguments count as changed, how FlightUtils.parseTime reads a time, which long-press items
 * each flight gets, which toast a failed load shows, and how FlightAdapter picks a status colour.
 * f builds flights at a number of minutes from now in UTC+8, so the cases follow the clock rather
 * than fixed dates. Only the menu and toast tests open MainActivity; the other tests call
 * fragments, helpers or the application context directly.
 */
package com.zalrolia.hkflight.fragment;

import static com.zalrolia.hkflight.loader.FlightLoader.FlightType.ARR;
import static com.zalrolia.hkflight.loader.FlightLoader.FlightType.DEP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zalrolia.hkflight.AppTest;
import com.zalrolia.hkflight.MainActivity;
import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.adapter.FlightAdapter;
import com.zalrolia.hkflight.loader.FlightLoader.FlightType;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.util.FlightUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FlightRulesTest extends AppTest {

    @Test // findNextFlightIndex: the first flight at or after now, else 0
    public void nextFlightIndex() throws Exception {
        ArrivalFragment page = new ArrivalFragment();
        // The flights are 90 minutes back, 60 minutes ahead and 120 minutes ahead, so the first
        // one at or after now is index 1.
        assertEquals(1, page.findNextFlightIndex(Arrays.asList(f(ARR, -90, "status:''"), f(ARR, 60, "status:''"), f(ARR, 120, "status:''"))));
        // When every flight is in the past the result is 0, and an empty list gives 0 as well.
        assertEquals(0, page.findNextFlightIndex(Arrays.asList(f(ARR, -90, "status:''"), f(ARR, -60, "status:''"))));
        assertEquals(0, page.findNextFlightIndex(Arrays.<Flight>asList()));
    }

    @Test // argsChanged: a new date, or a query added, removed or changed
    public void argsChanged() {
        ArrivalFragment page = new ArrivalFragment();
        // The same date with no query, or with the same query, counts as unchanged; a different
        // date, or a query that is added, removed or replaced, counts as changed.
        assertFalse(page.argsChanged(args("3-5", null), args("3-5", null)));
        assertFalse(page.argsChanged(args("3-5", "cx"), args("3-5", "cx")));
        assertTrue(page.argsChanged(args("3-5", null), args("3-6", null)));
        assertTrue(page.argsChanged(args("3-5", null), args("3-5", "cx")));
        assertTrue(page.argsChanged(args("3-5", "cx"), args("3-5", null)));
        assertTrue(page.argsChanged(args("3-5", "cx"), args("3-5", "ka")));
    }

    @Test // parseTime: a time on the flight's date in UTC+8, ParseException for no time
    public void parseTime() throws Exception {
        // An empty JSON object is enough here, because parseTime takes the date from the flight's
        // date string.
        Flight flight = Flight.create(ARR, "2024-3-5", new JSONObject());
        // The leading space in " 14:05" is accepted.
        assertEquals(1709618700000L, FlightUtils.parseTime(" 14:05", flight).getTime());
        // A word, an out-of-range clock value and an empty string must each throw ParseException.
        for (String bad : new String[]{"Boarding", "25:61", ""}) {
            try {
                FlightUtils.parseTime(bad, flight);
                fail(bad);
            } catch (ParseException expected) {
            }
        }
    }

    @Test // the flight menu's items by status, tracking id, check-in and time
    public void menuItemsByStatus() throws Exception {
        MainActivity activity = startMain(0);
        FlightBaseFragment page = FlightListTest.loaded(activity);
        // In f, each % becomes the flight's HH:mm, so a status of 'Est at %' reads like "Est at
        // 14:05".
        List<Flight> flights = Arrays.asList(f(ARR, 60, "status:'Est at %',trackingId:X"), f(ARR, 60, "status:'Dly %'"),
                f(ARR, -60, "status:'At gate %',trackingId:X"), f(ARR, 60, "status:Cancelled,trackingId:X"),
                f(ARR, 3000, "status:''"), f(DEP, -60, "status:'Dep %',trackingId:X"), f(DEP, -180, "status:'Dep %',trackingId:X"),
                f(DEP, 60, "checkin:true"), f(DEP, 60, "status:Boarding,checkin:true"), f(DEP, -1500, "checkin:true"));
        // Each letter is an item, taken by its place in ids: A add to watch, H history, D detail,
        // S share, T track, C check-in. For example, "AHDST" is the first flight, an estimated
        // arrival an hour ahead with a tracking id, which gets every item except check-in.
        String[] expected = {"AHDST", "AHDS", "HDS", "HDS", "AHS", "HDST", "HDS", "AHDSC", "AHDS", "AHS"};
        List<Integer> ids = Arrays.asList(R.string.add_to_watch, R.string.history, R.string.detail, R.string.share, R.string.track_flight, R.string.checkin);
        // The loaded adapter is replaced with these ten flights, so menu position i refers to
        // flights[i].
        page.setListAdapter(new FlightAdapter(activity, flights, FlightAdapter.AdapterMode.NORMAL));
        for (int i = 0; i < flights.size(); i++) {
            ContextMenuBuilder menu = new ContextMenuBuilder(activity);
            // The target view is null; only position and id i are passed in the menu info.
            page.onCreateContextMenu(menu, page.getListView(), new AdapterView.AdapterContextMenuInfo(null, i, i));
            StringBuilder items = new StringBuilder();
            for (int k = 0; k < menu.size(); k++) {
                // Each item id is mapped back to its letter. An id not in ids would give indexOf
                // -1, and charAt would then throw.
                items.append("AHDSTC".charAt(ids.indexOf(menu.getItem(k).getItemId())));
            }
            assertEquals("flight " + i, expected[i], items.toString());
        }
    }

    @Test // a failed load's toast: no data with a network, internet required without
    public void failedLoadToast() throws Exception {
        // Binding port 0 and closing the socket in try-with-resources leaves a local port with
        // most likely no listener, so the load fails while a network is still reported.
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs().edit().putString("server", "http://127.0.0.1:" + closed.getLocalPort() + "/").commit();
        }
        MainActivity activity = startMain(0);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
        // A null active network means the device has no connection, so the next failure shows
        // require_internet instead of nodata.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The reset lets the wait below see only the toast from the refresh.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(1002);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.require_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test // status colours: the reset defaults, and a pref overrides them
    public void statusColours() throws Exception {
        // Statuses are JSON value text: '' is a quoted empty string, and Cancelled is a bare word,
        // which org.json accepts as a string. Status i is paired with colour i, and "Dly" and
        // "Delayed" share a colour.
        String[] statuses = {"''", "Cancelled", "'Dly 11:00'", "'Delayed 11:00'", "'At gate 10:05'", "'Dep 10:30'"};
        int[] colours = {0xFFFFFFFF, 0xFFFF7C00, 0xFFFF0000, 0xFFFF0000, 0xFF66FF00, 0xFFFFE100};
        for (int i = 0; i < statuses.length; i++) {
            assertEquals(statuses[i], colours[i], colour(statuses[i]));
        }
        // Once delay_color is stored, the same delayed status gets the stored value instead of the
        // default.
        prefs().edit().putInt("delay_color", 0xFF123456).commit();
        assertEquals(0xFF123456, colour("'Dly 11:00'"));
    }

    /**
     * The status text is spliced into the JSON of a departure on a fixed date at 10:00, so it must
     * be valid JSON value text.
     */
    static int colour(String status) throws Exception {
        return FlightAdapter.getStatusColor(RuntimeEnvironment.getApplication(),
                Flight.create(DEP, "2024-3-5", new JSONObject("{time:'10:00',status:" + status + "}")));
    }

    /**
     * Both keys are always present; a null query is stored as a null value.
     */
    static Bundle args(String date, String query) {
        Bundle args = new Bundle();
        args.putString("date", date);
        args.putString("query", query);
        return args;
    }

    static Flight f(FlightType type, int minutes, String json) throws Exception {
        // minutes * 60000L is long arithmetic.
        Date time = new Date(System.currentTimeMillis() + minutes * 60000L);
        // The date and the HH:mm come from the same instant in UTC+8, so a shift across midnight
        // moves the date too; for example, -1500 minutes is one day and one hour back. flightNo
        // defaults to CX1, and every % in the JSON, in the time field and in any status, becomes
        // HH:mm.
        return Flight.create(type, format("yyyy-M-d", time),
                new JSONObject(("{flightNo:CX1,time:'%'," + json + "}").replace("%", format("HH:mm", time))));
    }

    static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(date);
    }
}
