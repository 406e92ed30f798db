/*
 * Exercises the flight list pages of MainActivity against the server's files. The tests cover the
 * day list on each of the first four pages, the date chooser, the search action with its saved
 * queries and suggestions, and the long-press menu of a flight row. The static helpers are shared
 * with FlightRulesTest. loaded waits until a page has an adapter and its progress holder is gone;
 * day gives dates in UTC+8 offset by whole days; choose opens a row's context menu and clicks an
 * item by its string id. Watched flights and saved queries are read back from FlightStore.
 */
package com.zalrolia.hkflight.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolia.hkflight.AppTest;
import com.zalrolia.hkflight.HistoryActivity;
import com.zalrolia.hkflight.MainActivity;
import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.RadarActivity;
import com.zalrolia.hkflight.adapter.AutoCompleteAdapter;
import com.zalrolia.hkflight.adapter.FlightStore;
import com.zalrolia.hkflight.model.CargoFlight;
import com.zalrolia.hkflight.model.DepartureFlight;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.util.ArrayAdapterSearchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FlightListTest extends AppTest {

    @Test // each type's day list from the server, with "last update"
    public void dayListOfEachType() throws Exception {
        MainActivity activity = startMain(0);
        // Expected row counts and row classes for pages 0 to 3, in pager order; pages 2 and 3 both
        // hold CargoFlight rows.
        int[] counts = {6, 6, 3, 3};
        Class<?>[] rows = {Flight.class, DepartureFlight.class, CargoFlight.class, CargoFlight.class};
        for (int p = 0; p < 4; p++) {
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(p);
            // Switching the pager changes the current page, so loaded waits for the new page's
            // view and for its load to finish.
            FlightBaseFragment page = loaded(activity);
            assertEquals(counts[p], page.getListAdapter().getCount());
            assertEquals(rows[p], page.getListAdapter().getItem(0).getClass());
            assertTrue(text(page, R.id.lastupdate).startsWith("Last update: "));
        }
    }

    @Test // the date button offers five days and reloads the chosen one
    public void dateButtonReloadsChosenDay() throws Exception {
        FlightBaseFragment page = loaded(startMain(0));
        page.getView().findViewById(R.id.date_btn).performClick();
        ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog offers five entries and the middle one, position 2, is checked. Position 4
        // starts with day(2), so the entries run by day with the checked date in the middle.
        assertEquals(5, days.getCount());
        assertEquals(2, days.getCheckedItemPosition());
        assertTrue(days.getItemAtPosition(4).toString().startsWith(day(2) + " ("));
        // A null view is enough to fire the dialog's item listener. The date text changes at once,
        // but the list changes only after the reload that loaded waits for.
        days.performItemClick(null, 4, 4);
        assertEquals(day(2), text(page, R.id.date));
        loaded(page);
        assertEquals(6, page.getListAdapter().getCount());
        // The first row carries the chosen date, which shows the list was reloaded for that day.
        assertEquals(day(2), flight(page, 0).getDate());
    }

    @Test // search filters, saves and suggests the query, refresh keeps it, no match, close reloads
    public void searchFiltersAndCloseReloadsDay() throws Exception {
        MainActivity activity = startMain(0);
        FlightBaseFragment page = loaded(activity);
        // Item id 1001 is the action holding the search view, and 1002 is clicked below as
        // refresh.
        MenuItem item = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(1001);
        item.expandActionView();
        ArrayAdapterSearchView search = (ArrayAdapterSearchView) item.getActionView();
        // Passing true submits the query, which starts a filtered reload.
        search.setQuery("tokyo", true);
        loaded(page);
        assertEquals(1, page.getListAdapter().getCount());
        assertEquals("JL026", flight(page, 0).getFlightNo());
        // The submitted query is stored, and it is the only one stored.
        assertEquals(Arrays.asList("tokyo"), FlightStore.getInstance(activity).getQueries());
        AutoCompleteAdapter suggestions = (AutoCompleteAdapter) search.getSearchAutoComplete().getAdapter();
        // The filter runs off the main thread, so waitUntil polls until it is done. "TOK" matching
        // "tokyo" shows that the match ignores case.
        suggestions.getFilter().filter("TOK");
        waitUntil(() -> suggestions.getCount() == 1 && "tokyo".equals(suggestions.getSuggestion(0)));
        shadowOf(activity).clickMenuItem(1002);
        // This is checked before loaded(page): the progress holder is visible while the refresh
        // loads, and the query is kept, so the list still has one row afterwards.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.progressBarHolder).getVisibility());
        loaded(page);
        assertEquals(1, page.getListAdapter().getCount());
        search.setQuery("zzz", true);
        loaded(page);
        assertEquals(0, page.getListAdapter().getCount());
        // An empty result shows the no-result holder instead of rows.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.noResultHolder).getVisibility());
        // Collapsing the search ends the query, and the page reloads the full day of six rows.
        item.collapseActionView();
        loaded(page);
        assertEquals(6, page.getListAdapter().getCount());
    }

    @Test // the long-press flight menu's actions and a row tap
    public void flightMenuActions() throws Exception {
        MainActivity activity = startMain(0);
        FlightBaseFragment page = loaded(activity);
        // The row is found by flight number, because the order of rows follows the server's data.
        int jl = indexOf(page, "JL026");
        choose(page, jl, R.string.add_to_watch);
        // Watched flights start out empty in each test, so the added flight is at index 0.
        assertEquals("JL026", FlightStore.getInstance(activity).getFlights().get(0).getFlightNo());
        choose(page, jl, R.string.detail);
        assertTrue(message().contains("Tokyo"));
        choose(page, jl, R.string.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent. Its text spells the flight number "JL 026",
        // with a space, unlike the model's "JL026".
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("JL 026 Tokyo"));
        choose(page, jl, R.string.track_flight);
        Intent track = shadowOf(activity).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("JL026", track.getStringExtra("searchFlight"));
        // A plain tap on a row also opens the detail dialog, and its message includes the flight's
        // port.
        page.getListView().performItemClick(null, 0, 0);
        assertTrue(message().contains(flight(page, 0).getPort()));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 holds DepartureFlight rows, which offer the history and check-in items.
        page = loaded(activity);
        int ek = indexOf(page, "EK381");
        choose(page, ek, R.string.history);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // The extras are the flight number with a space, today's date in UTC+8, and the type
        // "dep".
        assertEquals(Arrays.asList("EK 381", day(0), "dep"), Arrays.asList(history.getStringExtra("flight"),
                history.getStringExtra("date"), history.getStringExtra("type")));
        choose(page, ek, R.string.checkin);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Check-in asks for confirmation first; the positive button opens a URL that carries the
        // airline code and the language.
        assertEquals("http://checkin.example/checkin.php?airline=EK&lang=en",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    static FlightBaseFragment loaded(MainActivity activity) throws Exception {
        waitUntil(() -> currentPage(activity) != null && currentPage(activity).getView() != null);
        // The cast assumes the current page is a flight page, which holds for pages 0 to 3.
        return loaded((FlightBaseFragment) currentPage(activity));
    }

    static FlightBaseFragment loaded(FlightBaseFragment page) throws Exception {
        // A page counts as ready only when it has an adapter and its progress holder is GONE;
        // INVISIBLE would not count.
        waitUntil(() -> page.getListAdapter() != null
                && page.getView().findViewById(R.id.progressBarHolder).getVisibility() == View.GONE);
        return page;
    }

    static String text(FlightBaseFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static Flight flight(FlightBaseFragment page, int position) {
        return (Flight) page.getListAdapter().getItem(position);
    }

    static int indexOf(FlightBaseFragment page, String flightNo) {
        // The loop has no bound, so it returns only when the flight number is in the list.
        for (int i = 0; ; i++) {
            if (flight(page, i).getFlightNo().equals(flightNo)) {
                return i;
            }
        }
    }

    static String day(int offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Whole days of 86,400,000 ms are added to now, and the result is formatted in UTC+8
        // without padding. For example, day(2) is the date two days after today there. The long
        // literal makes offset * 86400000L long arithmetic, so it cannot overflow int.
        return format.format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void choose(BaseFragment page, int position, int itemId) {
        ListView list = page.getListView();
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted. setSelection and idle above bring the row into view first.
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        // The context menu shows as a platform android.app.AlertDialog, not the support one, and
        // its list items are MenuItems.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = 0;
        // The scan has no bound, so itemId must be among the menu's items.
        while (((MenuItem) items.getItemAtPosition(i)).getItemId() != itemId) {
            i++;
        }
        items.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
