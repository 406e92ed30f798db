/*
 * Robolectric tests for the five-page settings screen. A shared SettingActivity is built on first
 * use by page(i), which swipes the pager and returns the fragment once it is attached. Most tests
 * seed preferences, open a page, fire a preference's change or click listener directly, and check
 * summaries, titles, enabled states, stored values, alarms or services. Several tests loop over a
 * dedicated page and the all-in-one page (index 4), because the same keys live on both.
 */
package com.zalrolia.hkflight.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;

import com.zalrolia.hkflight.AppTest;
import com.zalrolia.hkflight.MainActivity;
import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.SettingActivity;
import com.zalrolia.hkflight.service.FlightMonitoringService;
import com.zalrolia.util.widget.ListPreferenceMultiSelect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class SettingsTest extends AppTest {

    private static final String[] COLOURS = {"normal_color", "delay_color", "arrived_color", "arrived_delay_color", "warning_color"};
    private static final String[] INTERVALS = {"5", "10", "15", "30"};
    private static final String REMINDER = "com.zalrolia.hkflight.receiver.ReminderReceiver.REMINDER_ACTION";

    /**
     * Created lazily by page() and then reused. JUnit makes a new test instance for each test, so
     * every test gets its own activity.
     */
    private SettingActivity activity;

    @SuppressWarnings("unchecked")
    private <T extends PreferenceFragment> T page(int i) throws Exception {
        // Building with setup() runs the activity through its start lifecycle, so the pager and
        // its adapter exist before the page is selected.
        if (activity == null) activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(i);
        // This is the tag FragmentPagerAdapter gives the fragment at position i. Looking up by tag
        // finds the same instance the pager shows.
        String tag = "android:switcher:" + R.id.pager + ":" + i;
        // Selecting a page does not attach its fragment straight away. Reading the tag before it
        // resolves would return null.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Calls the preference's own change listener and returns its verdict, true meaning the value
     * is accepted. Calling the listener directly does not persist the value, so the tests only see
     * the listener's side effects: summaries, titles, alarms and services. Any preference without
     * a listener makes this throw a NullPointerException.
     */
    private static boolean change(PreferenceFragment f, String key, Object value) {
        Preference p = f.findPreference(key);
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    /**
     * Shadow of the application's AlarmManager, used to inspect alarms the reminder switch sets or
     * cancels.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Entry arrays are CharSequence[]; they are turned into String[] so assertArrayEquals compares
     * by text.
     */
    private static String[] strings(CharSequence[] items) {
        return Arrays.stream(items).map(CharSequence::toString).toArray(String[]::new);
    }

    @Test // the normal page opens with the stored language title and default page summary
    public void normalPageOpens() throws Exception {
        prefs().edit().putString("lang", "sc").putString("default_page", "4").commit();
        NormalSettingFragment f = page(0);
        // "sc" is stored before the page is built, so the title must come from the value read when
        // the fragment is created, not from a change event.
        assertEquals(activity.getString(R.string.sc), f.findPreference("lang").getTitle());
        // A stored default_page of "4" maps to the watch-list label.
        assertEquals(activity.getString(R.string.watch_list), f.findPreference("default_page").getSummary());
        assertNotNull(f.findPreference("warning_color"));
    }

    @Test // the advance page opens with the stored reminder
    public void advancePageOpens() throws Exception {
        prefs().edit().putBoolean("reminder", true).putString("reminder_time", "30").commit();
        AdvanceSettingFragment f = page(1);
        // Both values must be read back from the stored preferences, since the page is created
        // after the commit.
        assertTrue(((CheckBoxPreference) f.findPreference("reminder")).isChecked());
        assertEquals("30", ((ListPreference) f.findPreference("reminder_time")).getValue());
    }

    @Test // watch and all-in-one pages read and write the service's "update_interval", entries 5-30
    public void watchAndAllPagesShareUpdateInterval() throws Exception {
        prefs().edit().putString("update_interval", "15").commit();
        String expected = "15";
        // Page 2 is the watch page and page 4 the all-in-one page. Both bind the same key, so a
        // write on one must be seen by the other.
        for (int i : new int[]{2, 4}) {
            ListPreference p = (ListPreference) page(i).findPreference("update_interval");
            assertArrayEquals(INTERVALS, strings(p.getEntryValues()));
            assertArrayEquals(INTERVALS, strings(p.getEntries()));
            assertEquals(expected, p.getValue());
            // Trace: expected starts as "15". Page 2 reads 15 and sets "5". Page 4 then reads "5",
            // proving the key is shared, and sets "30". setValue persists, unlike change().
            p.setValue(expected = i == 2 ? "5" : "30");
            assertEquals(expected, prefs().getString("update_interval", null));
        }
        // Calling page() again reuses the activity and only reselects the tab, so this checks the
        // concrete fragment classes behind indices 2 and 4.
        assertTrue(page(2) instanceof WatchSettingFragment && page(4) instanceof CopyOfSettingFragment);
    }

    @Test // the radar page opens with each stored unit's entry as summary
    public void radarPageOpens() throws Exception {
        prefs().edit().putString("radar_addition", "path").putString("radar_altitude_unit", "m").commit();
        RadarSettingFragment f = page(3);
        // The summaries are the readable entries for the stored values "path" and "m", not the raw
        // values.
        assertEquals("Flight path", f.findPreference("radar_addition").getSummary());
        assertEquals("Metres", f.findPreference("radar_altitude_unit").getSummary());
        // Nothing was stored for radar_speed_unit, so "Knots" is the summary the page shows for
        // its default.
        assertEquals("Knots", f.findPreference("radar_speed_unit").getSummary());
        // Only the change listener runs here, so the new "mph" summary must be set by the listener
        // itself.
        assertTrue(change(f, "radar_speed_unit", "mph"));
        assertEquals("mph", f.findPreference("radar_speed_unit").getSummary());
    }

    @Test // the all-in-one page opens with reminder_time and radar interval enabled by their switches
    public void allPageOpens() throws Exception {
        prefs().edit().putString("lang", "tc").putBoolean("radar_auto_refresh", true).commit();
        CopyOfSettingFragment f = page(4);
        assertEquals(activity.getString(R.string.tc), f.findPreference("lang").getTitle());
        // reminder was never stored, so reminder_time starts disabled. radar_update_interval
        // starts enabled only because radar_auto_refresh is stored as true.
        assertFalse(f.findPreference("reminder_time").isEnabled());
        assertTrue(f.findPreference("radar_update_interval").isEnabled());
    }

    @Test // a language change sets the title on both pages
    public void languageChangeSetsTitle() throws Exception {
        String[] langs = {"tc", "sc", "en"};
        int[] titles = {R.string.tc, R.string.sc, R.string.en};
        // Each of the two pages is taken through all three languages in turn, and page(i) is
        // re-fetched on every pass. Trace: page 0 gets "tc", "sc", "en", then page 4 gets the same
        // three.
        for (int i : new int[]{0, 4}) for (int l = 0; l < 3; l++) {
            assertTrue(change(page(i), "lang", langs[l]));
            assertEquals(activity.getString(titles[l]), page(i).findPreference("lang").getTitle());
        }
    }

    @Test // the default page summary follows the chosen page; an unknown value keeps it
    public void defaultPageSummary() throws Exception {
        NormalSettingFragment f = page(0);
        assertTrue(change(f, "default_page", "4"));
        assertEquals(activity.getString(R.string.watch_list), f.findPreference("default_page").getSummary());
        // "99" names no page. Its return value is not checked; only the summary must stay at the
        // previous watch-list label.
        change(f, "default_page", "99");
        assertEquals(activity.getString(R.string.watch_list), f.findPreference("default_page").getSummary());
    }

    @Test // reset colours writes the five reset values after OK, on both pages
    public void resetColours() throws Exception {
        for (int i : new int[]{0, 4}) {
            // Every colour is zeroed before each page, so the later checks see values written by
            // that page's reset, not left over from the earlier pass.
            for (String key : COLOURS) prefs().edit().putInt(key, 0).commit();
            PreferenceFragment f = page(i);
            Preference p = f.findPreference("reset_color");
            p.getOnPreferenceClickListener().onPreferenceClick(p);
            // The two pages build their confirm dialogs differently. Page 0 shows a support
            // AlertDialog, found through ShadowDialog. Page 4 shows a platform one, which
            // ShadowAlertDialog tracks. Clicking OK is what triggers the writes.
            if (i == 0) ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            else ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> true);
            // Expected reset values, index-aligned with COLOURS.
            int[] reset = {0xFFFFFFFF, 0xFFFF0000, 0xFF66FF00, 0xFFFFE100, 0xFFFF7C00};
            // The key is passed as the failure message, so a mismatch names the colour that was
            // wrong.
            for (int c = 0; c < 5; c++) assertEquals(COLOURS[c], reset[c], prefs().getInt(COLOURS[c], 0));
        }
    }

    @Test // reminder on sets the reminder alarm, off cancels it, on both pages
    public void reminderSetsAndCancelsAlarm() throws Exception {
        // Page 1 is the advance page and page 4 the all-in-one page. Each must schedule an alarm
        // on true and cancel it on false.
        for (int i : new int[]{1, 4}) {
            PreferenceFragment f = page(i);
            assertTrue(change(f, "reminder", true));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
            // The alarm is identified by the action of the intent saved in its PendingIntent.
            assertEquals(REMINDER, shadowOf(alarm.operation).getSavedIntent().getAction());
            change(f, "reminder", false);
            // Turning the switch off must leave no alarm at all, not just a different one.
            assertTrue(alarms().getScheduledAlarms().isEmpty());
        }
        // On page 4, switching reminder on also enables reminder_time, which allPageOpens shows
        // disabled at first.
        change(page(4), "reminder", true);
        assertTrue(page(4).findPreference("reminder_time").isEnabled());
    }

    @Test // radar auto refresh enables and disables the radar interval
    public void radarAutoRefreshEnablesInterval() throws Exception {
        CopyOfSettingFragment f = page(4);
        // No radar_auto_refresh is stored in this test, so the interval starts disabled.
        assertFalse(f.findPreference("radar_update_interval").isEnabled());
        change(f, "radar_auto_refresh", true);
        assertTrue(f.findPreference("radar_update_interval").isEnabled());
        change(f, "radar_auto_refresh", false);
        assertFalse(f.findPreference("radar_update_interval").isEnabled());
    }

    @Test // a changed interval restarts a running service and starts none when it is stopped
    public void intervalChangeRestartsRunningService() throws Exception {
        WatchSettingFragment f = page(2);
        // setServiceRunning controls the running state the fragment checks, so both branches can
        // be tested without a real service.
        setServiceRunning(false);
        assertTrue(change(f, "update_interval", "5"));
        // With the service stopped, the change must be accepted and still start nothing.
        assertNull(app().getNextStartedService());
        setServiceRunning(true);
        change(f, "update_interval", "15");
        ComponentName service = new ComponentName(activity, FlightMonitoringService.class);
        // A running service is restarted: a stop of FlightMonitoringService is recorded, then a
        // start of the same component.
        assertEquals(service, app().getNextStoppedService().getComponent());
        assertEquals(service, app().getNextStartedService().getComponent());
    }

    @Test // the sound list is Default, then each notification sound of the media provider
    public void soundList() throws Exception {
        for (int i : new int[]{2, 4}) {
            ListPreference p = (ListPreference) page(i).findPreference("ringtone");
            // "Default" comes first with the system notification sound URI as its value. The
            // provider's sounds follow in the order of their media ids, 1 then 2.
            assertArrayEquals(new String[]{"Default", "Chime", "Ding"}, strings(p.getEntries()));
            assertArrayEquals(new String[]{"content://settings/system/notification_sound",
                    "content://media/internal/audio/media/1", "content://media/internal/audio/media/2"}, strings(p.getEntryValues()));
        }
    }

    @Test // tradWatchList asks to restart; OK relaunches the app's launch activity
    public void tradWatchListRestartDialog() throws Exception {
        assertTrue(change(page(4), "tradWatchList", true));
        // Pressing OK on the restart prompt is what relaunches; the change alone only shows the
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The relaunch is not immediate, so the test waits until a started activity is recorded.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, MainActivity.class), started.getComponent());
        // CLEAR_TOP must be set on the relaunch intent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test // pro-only options stay disabled; the airline multi-select counts a stored selection
    public void proOnlyOptionsStayDisabled() throws Exception {
        // One row per page index 0 to 4. Row 3, the radar page, has no restricted keys.
        String[][] keys = {{"extra_info"},
                {"flight_filter", "filter_codeshare", "cargo_airline_filter", "airline_filter_manual", "airline_filter", "reset_filter"},
                {"timeChange", "bayChange"}, {},
                {"timeChange", "bayChange", "extra_info", "flight_filter", "cargo_airline_filter", "airline_filter", "reset_filter"}};
        for (int i = 0; i < 5; i++) {
            PreferenceFragment f = page(i);
            // The message joins the page index and key, so a failure names both.
            for (String key : keys[i]) assertFalse(i + key, f.findPreference(key).isEnabled());
        }
        ListPreferenceMultiSelect airlines = (ListPreferenceMultiSelect) page(1).findPreference("airline_filter");
        // countSelected counts comma-separated codes. An empty string gives 0 and "CX,KA" gives 2.
        assertEquals(0, airlines.countSelected(""));
        assertEquals(2, airlines.countSelected("CX,KA"));
    }
}
