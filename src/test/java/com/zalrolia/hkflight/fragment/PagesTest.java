/*
 * Covers MainActivity's pages from index 5 to 15, along with the history and radar activities.
 * List pages are checked for their row counts against the server's files; their list views show
 * one extra header row ahead of the data. Web pages are checked for the URL they load, for the
 * error asset after a failed load, and for the offline toast. The traffic cam page is checked for
 * Glide requests on its images, the map page for its GoogleMap settings, and radar for timed
 * reloads. failLoad calls the WebViewClient's onReceivedError directly, and pullToRefresh calls
 * the SwipeRefreshLayout's private listener by reflection, so the tests can fire these events
 * themselves.
 */
package com.zalrolia.hkflight.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.zalrolia.hkflight.AppTest;
import com.zalrolia.hkflight.HistoryActivity;
import com.zalrolia.hkflight.MainActivity;
import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.RadarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class PagesTest extends AppTest {

    /**
     * The asset that pages load in place of a page that failed.
     */
    private static final String ERROR = "file:///android_asset/error.html";

    private static ListView listOf(int page, int rows) throws Exception {
        ListFragment fragment = currentPage(startMain(page));
        waitUntil(() -> fragment.getListAdapter() != null);
        assertEquals(rows, fragment.getListAdapter().getCount());
        ListView list = fragment.getListView();
        // The list view's adapter counts one more than the fragment's data, which is the header.
        // Row 0 is the header, and data starts at row 1, as the tests below use.
        assertEquals(rows + 1, list.getAdapter().getCount());
        return list;
    }

    private static WebView webOf(int page) throws Exception {
        return (WebView) currentPage(startMain(page)).getView().findViewById(R.id.web);
    }

    private static String failLoad(WebView web) {
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, and the last loaded URL is passed as the failing
        // one. The page's client answers by loading another URL, which is read back after the
        // looper runs.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) shows the spinner the way a real pull would. mListener is a private
        // field of the support SwipeRefreshLayout, so it is read by reflection to call onRefresh
        // without a swipe gesture.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    // Bus from/to pages label the header, list the server's routes, and a row tap shows its detail.
    @Test
    public void busPagesListRoutesAndShowDetail() throws Exception {
        // Each case holds the page index, the header's string id, the number of data rows, and the
        // detail text of the first data row.
        Object[][] cases = {{5, R.string.dest, 3, "Every 10-15 min, 06:00-00:00, via Mong Kok and Tsim Sha Tsui"},
                {6, R.string.ori, 2, "Every 10-15 min, 05:30-23:40"}};
        for (Object[] k : cases) {
            ListView list = listOf((Integer) k[0], (Integer) k[2]);
            // Row 0 is the header, whose term column shows the dest or ori label.
            TextView term = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.term);
            assertEquals(RuntimeEnvironment.getApplication().getString((Integer) k[1]), term.getText().toString());
            // Position 1 is the first data row.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(k[3], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
    }

    // The car park page lists the server's car parks under its header.
    @Test
    public void carParkPageListsCarParks() throws Exception {
        ListView list = listOf(7, 3);
        // col2 of the first data row holds the car park's name.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.col2);
        assertEquals("Car Park 1 (T1)", row.getText().toString());
    }

    // An unreachable server gives empty lists, never null, and the "no data" toast.
    @Test
    public void unreachableServerGivesEmptyList() throws Exception {
        // Port 1 on localhost normally has no listener, so every load fails.
        prefs().edit().putString("server", "http://127.0.0.1:1/").commit();
        // The list must still get an adapter, with zero rows and the single header row.
        listOf(7, 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
    }

    // MTR and the four weather pages load their page in the saved language; the floor map its asset.
    @Test
    public void webPagesLoadTheirAddresses() throws Exception {
        // The language is stored before any page is started, so each page builds its URL with
        // lang=tc.
        prefs().edit().putString("lang", "tc").commit();
        assertEquals("https://flight.example/mtr.php?lang=tc", shadowOf(webOf(8)).getLastLoadedUrl());
        String[] types = {"metar", "atis", "taf", "forecast"};
        for (int i = 0; i < types.length; i++) {
            // Pages 10 to 13 load metar, atis, taf and forecast, in that order.
            assertEquals("https://aviation-info.example/" + types[i] + ".php?lang=tc", shadowOf(webOf(10 + i)).getLastLoadedUrl());
        }
        assertEquals("file:///android_asset/map.html", shadowOf(webOf(14)).getLastLoadedUrl());
    }

    // A failed load shows the error page, with the connectivity toast only when offline; a weather refresh retries the failed page.
    @Test
    public void failedLoadShowsErrorPage() throws Exception {
        assertEquals(ERROR, failLoad(webOf(8)));
        // With a network present, the error page loads without a toast; assertNull relies on no
        // earlier toast in this test.
        assertNull(ShadowToast.getTextOfLatestToast());
        WebView weather = webOf(12);
        assertEquals(ERROR, failLoad(weather));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The WebView's parent is its swipe layout. Refreshing after a failure loads the taf page
        // of page 12 again, not the error asset; the language is en because this test stores none.
        pullToRefresh((SwipeRefreshLayout) weather.getParent());
        assertEquals("https://aviation-info.example/taf.php?lang=en", shadowOf(weather).getLastLoadedUrl());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        String offline = RuntimeEnvironment.getApplication().getString(R.string.require_internet);
        assertEquals(ERROR, failLoad(webOf(8)));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        // The reset lets the last check see only the toast from page 11.
        ShadowToast.reset();
        assertEquals(ERROR, failLoad(webOf(11)));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
    }

    // The traffic cam page issues seven Glide requests, and a refresh reissues them and ends.
    @Test
    public void trafficCamsRequestSevenImages() throws Exception {
        android.view.View view = currentPage(startMain(9)).getView();
        int[] cams = {R.id.cam1, R.id.cam2, R.id.cam3, R.id.cam4, R.id.cam5, R.id.cam6, R.id.cam7};
        for (int id : cams) {
            // Glide keeps its Request in the ImageView's tag, so a Request tag shows a load was
            // started for that view.
            assertTrue(((ImageView) view.findViewById(id)).getTag() instanceof Request);
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        pullToRefresh(swipe);
        // The refresh ends by itself: the spinner is off as soon as onRefresh returns.
        assertFalse(swipe.isRefreshing());
        for (int id : cams) {
            assertTrue(((ImageView) view.findViewById(id)).getTag() instanceof Request);
        }
    }

    // The indoor map is set up as configureMap says, also on a remade view.
    @Test
    public void indoorMapIsConfigured() throws Exception {
        MainActivity activity = startMain(15);
        GoogleMap map = ((MapView) currentPage(activity).getView().findViewById(R.id.map_view)).getMap();
        assertEquals(1, map.getMapType());
        assertTrue(map.isFlag());
        assertTrue(map.getUiSettings().a);
        assertFalse(map.getUiSettings().b || map.getUiSettings().c || map.getUiSettings().d || map.getUiSettings().e);
        // The expected values are compared exactly for zoom and bearing, and within 1e-9 for
        // coordinates.
        assertEquals(16F, map.getMinZoom(), 0F);
        assertEquals(22.315010, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(113.933860, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(18F, map.getCameraPosition().zoom, 0F);
        assertEquals(341F, map.getCameraPosition().bearing, 0F);
        assertEquals(22.306455, map.getBounds().southwest.latitude, 1e-9);
        assertEquals(113.938964, map.getBounds().northeast.longitude, 1e-9);
        // The view is made again while the fragment stays: the new map view's map is set up too.
        android.support.v4.app.Fragment page = currentPage(activity);
        // commitNow runs each transaction at once. Detach destroys the page's view and attach
        // builds a new one, with a new MapView whose map must be set up again.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(1, ((MapView) page.getView().findViewById(R.id.map_view)).getMap().getMapType());
    }

    // History and radar load their server pages; radar reloads every interval only with auto refresh, retrying a failed page.
    @Test
    public void historyAndRadarLoadServerPages() throws Exception {
        // The address that startServer stored, with its trailing slash.
        String server = prefs().getString("server", null);
        Intent history = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)
                .putExtra("flight", "CX 251").putExtra("date", "2024-5-1").putExtra("type", "carr");
        WebView web = (WebView) Robolectric.buildActivity(HistoryActivity.class, history).setup().get().findViewById(R.id.web);
        // The space in "CX 251" is encoded as +, and lang=en is appended because no language was
        // stored.
        assertEquals(server + "history.php?flight=CX+251&date=2024-5-1&type=carr&lang=en", shadowOf(web).getLastLoadedUrl());
        prefs().edit().putString("radar_addition", "path").putString("radar_altitude_unit", "m")
                .putString("radar_speed_unit", "kmh").putString("radar_update_interval", "10").commit();
        for (boolean auto : new boolean[]{false, true}) {
            prefs().edit().putBoolean("radar_auto_refresh", auto).commit();
            Intent radar = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class).putExtra("searchFlight", "CX251");
            web = (WebView) Robolectric.buildActivity(RadarActivity.class, radar).setup().get().findViewById(R.id.web);
            assertEquals(server + "radar.php?flight=CX251&addition=path&altitude=m&speed=kmh&lang=en", shadowOf(web).getLastLoadedUrl());
            // With an interval of 10 seconds, nothing has reloaded after 9 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertEquals(0, shadowOf(web).getReloadInvocations());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            // After 20 s in all, auto refresh has reloaded twice, at 10 s and at 20 s; without
            // auto refresh there are no reloads.
            assertEquals(auto ? 2 : 0, shadowOf(web).getReloadInvocations());
            // The last good page is kept so it can be compared after the failure.
            String page = shadowOf(web).getLastLoadedUrl();
            failLoad(web);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // With auto refresh, the next tick loads the last good page again instead of staying
            // on the error asset; without it, the error asset stays.
            assertEquals(auto ? page : ERROR, shadowOf(web).getLastLoadedUrl());
        }
    }
}
