/*
 * Base class for the app's Robolectric tests. Before each test it starts a FlightDataServer that
 * serves the files under stubs/server, writes that server's address into the "server" preference
 * of HKFPrefsFile, and registers a content provider under the authority "media". After each test
 * it stops the server. Subclasses call startMain to open MainActivity on a page chosen through the
 * "default_page" preference; the controller is kept in the static field main so a test can
 * recreate the activity. waitUntil is the only way the helpers wait for work: each round runs the
 * main looper and then sleeps, which gives other threads time to post results.
 */
package com.zalrolia.hkflight;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.zalrolia.hkflight.service.FlightMonitoringService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.FlightDataServer;

/** Runs the app in Robolectric against the stand-in data server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set anew before each test and stopped after it; no test shares a server with another.
     */
    protected HttpServer server;
    /** The controller of the activity that startMain opened last. */
    protected static ActivityController<MainActivity> main;

    @Before
    public void startServer() throws Exception {
        // The server is started with port 0 and the real port is read back from getAddress below,
        // so the preference follows whatever port it bound.
        server = FlightDataServer.start(0, new File("stubs/server"));
        // commit() writes synchronously, so the address is stored before any activity starts; the
        // trailing slash lets page names such as history.php be appended directly.
        prefs().edit().putString("server", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        // "media" is the MediaStore authority, so the app's queries for notification sounds reach
        // the two-row cursor of MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * A delay of 0 stops the server at once, so its listener is closed before the next test starts
     * its own.
     */
    @After
    public void stopServer() {
        server.stop(0);
    }

    protected static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. The file name must be the one the app reads, or the
        // server address and the page written here would not be seen.
        return RuntimeEnvironment.getApplication().getSharedPreferences("HKFPrefsFile", 0);
    }

    /** Runs the main looper, and lets background loads finish, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The loop runs at most 500 rounds with a 20 ms sleep in each, so it gives up after about
        // 10 seconds plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            // idle() runs every task now due on the main looper, which includes results that
            // background loads posted since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so even the first check sees work that was
            // already posted.
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // An AssertionError makes a timeout count as a test failure rather than an error.
        throw new AssertionError("timed out");
    }

    /** MainActivity opened at the given page, with that page's view made. */
    protected static MainActivity startMain(int page) throws Exception {
        // The page index is stored as a string, for example "5" for page 5.
        prefs().edit().putString("default_page", String.valueOf(page)).commit();
        // setup() takes the activity through create, start, resume and visible. The controller is
        // kept in main so a test can call recreate on it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = main.get();
        // Both checks are needed: the pager may not have added the fragment yet, and a fragment
        // can exist before its view has been made.
        waitUntil(() -> currentPage(activity) != null && currentPage(activity).getView() != null);
        return activity;
    }

    /**
     * The tag "android:switcher:<pager id>:<position>" is the one FragmentPagerAdapter gives a
     * page whose item id is its position. The cast to T is unchecked, so a wrong type fails at the
     * caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T currentPage(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
    }

    /** The host's part: the system lists the monitoring service as running, or not. */
    public static void setServiceRunning(boolean running) {
        // An empty list means the service is not running. The shadow ActivityManager returns this
        // list from getRunningServices, so a scan for FlightMonitoringService's component finds it
        // only when running is true.
        Context app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, FlightMonitoringService.class);
            services.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /** The device's part: a media provider with a few notification sounds. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each row carries three values, an id followed by two strings, so the projection must
            // name exactly three columns; addRow rejects a row of any other length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1L, "Chime", "chime"});
            cursor.addRow(new Object[]{2L, "Ding", "ding"});
            return cursor;
        }

        /**
         * The provider is read-only: it reports no type, insert returns null, and delete and
         * update touch 0 rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
