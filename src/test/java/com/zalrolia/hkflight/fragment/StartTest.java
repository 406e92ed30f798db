/*
 * Tests of MainActivity's launch: the page set and titles, the first page filled from the server,
 * the page chosen by "default_page" and "tradWatchList", the Settings menu item, and the
 * monitoring service being restarted from the stored "service" choice. Each test starts
 * MainActivity through startMain with a page index, and reads the shown fragment through
 * currentPage.
 */
package com.zalrolia.hkflight.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zalrolia.hkflight.AppTest;
import com.zalrolia.hkflight.MainActivity;
import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.SettingActivity;
import com.zalrolia.hkflight.service.FlightMonitoringService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class StartTest extends AppTest {

    // The pages, the first filled from the server.
    @Test
    public void opensArrivalsFilledFromServer() throws Exception {
        MainActivity activity = startMain(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The pager holds 16 pages. Index 3 is titled cargo departure and index 15 indoor map.
        assertEquals(16, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.cargo_departure), pager.getAdapter().getPageTitle(3));
        assertEquals(activity.getString(R.string.indoor_map), pager.getAdapter().getPageTitle(15));
        ArrivalFragment page = currentPage(activity);
        // The list adapter is set only after the load finishes, so the row count is checked after
        // that.
        waitUntil(() -> page.getListAdapter() != null);
        assertEquals(6, ((ListView) page.getView().findViewById(android.R.id.list)).getAdapter().getCount());
    }

    // "default_page" opens its page; "tradWatchList" picks the watch page.
    @Test
    public void opensDefaultPageWithChosenWatchPage() throws Exception {
        // Page 4 shows WatchFragment by default. The second start after setting tradWatchList
        // shows TraditionalWatchFragment at the same index.
        assertTrue(currentPage(startMain(4)) instanceof WatchFragment);
        prefs().edit().putBoolean("tradWatchList", true).commit();
        assertTrue(currentPage(startMain(4)) instanceof TraditionalWatchFragment);
        assertTrue(currentPage(startMain(7)) instanceof CarParkFragment);
    }

    // The Settings item, and the "service" choice restored unless the service runs.
    @Test
    public void settingsMenuAndServiceRestored() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        prefs().edit().putBoolean("service", true).commit();
        MainActivity activity = startMain(0);
        // With "service" stored as true and the service not running, launching starts
        // FlightMonitoringService.
        assertEquals(FlightMonitoringService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.string.settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Once the service counts as running, a second launch must not start it again.
        setServiceRunning(true);
        startMain(0);
        // getNextStartedService consumed the first start, so null here means the second launch
        // started nothing.
        assertNull(app.getNextStartedService());
    }
}
