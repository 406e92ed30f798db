/*
 * Tests of the two watch-list pages, WatchFragment and TraditionalWatchFragment, against the
 * shared FlightStore and the monitoring service. storeChanged puts one of today's arrivals into
 * the store with its status blanked, so a refresh must restore the real status. refreshAndClear
 * drives the refresh-then-clear sequence for either page through the spinner and the two actions
 * passed to it. The service tests check the button or menu switch, the "service" preference and
 * the services started or stopped.
 */
package com.zalrolia.hkflight.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.zalrolia.hkflight.AppTest;
import com.zalrolia.hkflight.MainActivity;
import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.adapter.FlightStore;
import com.zalrolia.hkflight.loader.FlightLoader;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.service.FlightMonitoringService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WatchTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private static final String SERVICE = FlightMonitoringService.class.getName();

    /**
     * Loads today's arrivals by the date in GMT+8 and takes the first one. Its status is blanked
     * in its JSON and the flight is stored. The real status is returned so callers can wait for a
     * refresh to bring it back.
     */
    private String storeChanged() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Flight flight = FlightLoader.load(app, FlightLoader.FlightType.ARR, day.format(new Date())).get(0);
        String status = flight.getStatus();
        flight.toJson().put("status", "");
        FlightStore.getInstance(app).addFlight(flight);
        return status;
    }

    private static String row(BaseFragment page, int id) {
        // Builds the first row view through the adapter without a recycled view and reads the text
        // of the given child view.
        return ((TextView) page.getListAdapter().getView(0, null, page.getListView()).findViewById(id)).getText().toString();
    }

    private static int count(BaseFragment page) {
        // Returns -1 while there is no adapter, so waits for a count of 0 or 1 cannot pass before
        // the list exists.
        return page.getListAdapter() == null ? -1 : page.getListAdapter().getCount();
    }

    private static TextView text(BaseFragment page, int id) {
        return (TextView) page.getView().findViewById(id);
    }

    private String settle(BaseFragment page) throws Exception {
        // Waits for the page's own first load to finish before any state is reset.
        waitUntil(() -> text(page, R.id.lastupdate).length() > 0);
        // Removing the stored time and blanking the label means only a later update can satisfy
        // the refresh check.
        prefs().edit().remove("serviceLastUpdate").commit();
        text(page, R.id.lastupdate).setText("");
        return storeChanged();
    }

    private void refreshAndClear(BaseFragment page, View spinner, Runnable refresh, Runnable clear) throws Exception {
        String status = settle(page);
        refresh.run();
        // The spinner must show as soon as refresh is triggered, before the load finishes.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The refresh counts as done only when all of these hold: one row whose status matches the
        // restored one, a label containing the newly stored serviceLastUpdate, and the spinner
        // gone. The "?" fallback is used while the key is still absent.
        waitUntil(() -> count(page) == 1 && row(page, R.id.flight_status).equals(status)
                && text(page, R.id.lastupdate).getText().toString().contains(prefs().getString("serviceLastUpdate", "?"))
                && spinner.getVisibility() == View.GONE);
        // Clearing asks for confirmation first; the store is emptied only after OK is pressed.
        clear.run();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> count(page) == 0);
        assertTrue(FlightStore.getInstance(app).getFlights().isEmpty());
    }

    // A watched flight is shown on the watch page; its menu's remove takes it off.
    @Test
    public void watchedFlightShown() throws Exception {
        // The flight is stored before the activity starts, so the page must pick it up on its
        // first load.
        storeChanged();
        WatchFragment page = currentPage(startMain(4));
        waitUntil(() -> count(page) == 1);
        assertEquals("CX 251", row(page, R.id.flight_no));
        // Opens the row's menu at position 0 and picks remove. The store must also end up empty,
        // not only the list.
        FlightListTest.choose(page, 0, R.string.remove);
        waitUntil(() -> count(page) == 0);
        assertTrue(FlightStore.getInstance(app).getFlights().isEmpty());
    }

    // Refresh updates status and "last update" and ends the spinner; clear empties after the dialog.
    @Test
    public void refreshAndClear() throws Exception {
        WatchFragment page = currentPage(startMain(4));
        View root = page.getView();
        refreshAndClear(page, root.findViewById(R.id.watchloading),
                () -> root.findViewById(R.id.refreshbutton).performClick(), () -> root.findViewById(R.id.clearbutton).performClick());
    }

    // The service button starts and stops the service and names the next action.
    @Test
    public void serviceButton() throws Exception {
        WatchFragment page = currentPage(startMain(4));
        TextView button = text(page, R.id.servicebuttontext);
        assertEquals(page.getString(R.string.start_service), button.getText().toString());
        button.performClick();
        // Starting through the button also stores "service" as true, so a later launch would
        // restart it.
        assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs().getBoolean("service", false));
        setServiceRunning(true);
        // The activity is restarted after the running state changes, so the label is read from a
        // fresh page that shows stop_service.
        button = text(currentPage(startMain(4)), R.id.servicebuttontext);
        assertEquals(page.getString(R.string.stop_service), button.getText().toString());
        button.performClick();
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs().getBoolean("service", true));
        // Stopping must not start the service again.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static SwitchCompat serviceSwitch(MainActivity activity) {
        // Menu item 1008 carries a SwitchCompat as its action view.
        return (SwitchCompat) shadowOf(activity).getOptionsMenu().findItem(1008).getActionView();
    }

    // The traditional page's switch starts/stops the service, STOP rebuilds the menu; refresh and clear items work.
    @Test
    public void traditionalWatch() throws Exception {
        prefs().edit().putBoolean("tradWatchList", true).commit();
        MainActivity activity = startMain(4);
        // The menu is created after startup, so the test waits for it and for the switch to show
        // the stopped state.
        waitUntil(() -> shadowOf(activity).getOptionsMenu() != null && !serviceSwitch(activity).isChecked());
        serviceSwitch(activity).setChecked(true);
        assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
        setServiceRunning(true);
        // After setServiceRunning(true), the switch must come to reflect the running state.
        waitUntil(() -> serviceSwitch(activity).isChecked());
        serviceSwitch(activity).setChecked(false);
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        setServiceRunning(false);
        waitUntil(() -> !serviceSwitch(activity).isChecked());
        SwitchCompat off = serviceSwitch(activity);
        // Destroying a service instance broadcasts STOP, as MonitoringTest checks. The old switch
        // is kept so the wait below can tell the menu was rebuilt.
        Robolectric.buildService(FlightMonitoringService.class).create().destroy();
        // A new SwitchCompat instance means the menu was rebuilt.
        waitUntil(() -> serviceSwitch(activity) != off);
        // Rebuilding the menu must not start the service.
        assertNull(shadowOf(app).getNextStartedService());

        TraditionalWatchFragment page = currentPage(activity);
        // Menu item 1002 refreshes and 1009 clears. The spinner here is the progress bar holder.
        refreshAndClear(page, page.getView().findViewById(R.id.progressBarHolder),
                () -> shadowOf(activity).clickMenuItem(1002), () -> shadowOf(activity).clickMenuItem(1009));
    }
}
