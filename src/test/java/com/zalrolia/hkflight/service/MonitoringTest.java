/*
 * Tests of FlightMonitoringService and the reminder broadcast. The service test stores one flight
 * with a blanked status and one unchanged. It runs the service, checks the notification and the
 * stored status, advances the main looper across the update interval, and checks the STOP
 * broadcast on destroy. The reminder test stores departures due at set offsets from now in GMT+8,
 * sends the reminder action, and checks which flights are notified and which alarm is scheduled
 * next.
 */
package com.zalrolia.hkflight.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrolia.hkflight.AppTest;
import com.zalrolia.hkflight.adapter.FlightStore;
import com.zalrolia.hkflight.loader.FlightLoader;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.receiver.ReminderReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MonitoringTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private Notification notice(Flight flight) {
        // Notifications are looked up by the hash code of the flight's key, used as the
        // notification id.
        return notices.getNotification(flight.getKey().hashCode());
    }

    /**
     * Builds a departure due the given number of minutes from now in GMT+8. The formatted "date
     * time" string is split, so the day and the time are stored separately, and the flight is
     * added to the store.
     */
    private Flight due(String no, int minutes) throws Exception {
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        at.add(Calendar.MINUTE, minutes);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.ENGLISH);
        format.setTimeZone(at.getTimeZone());
        String[] dateTime = format.format(at.getTime()).split(" ");
        Flight flight = Flight.create(FlightLoader.FlightType.DEP, dateTime[0],
                new JSONObject().put("flightNo", no).put("time", dateTime[1]).put("port", "Tokyo"));
        FlightStore.getInstance(app).addFlight(flight);
        return flight;
    }

    // The service notifies a changed status with the chosen sound (not an unchanged one), reschedules by update_interval, sends STOP when destroyed.
    @Test
    public void serviceNotifiesChangesAndStops() throws Exception {
        Uri sound = Uri.parse("content://media/internal/audio/media/2");
        prefs().edit().putString("update_interval", "5").putString("ringtone", sound.toString()).commit();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        List<Flight> today = FlightLoader.load(app, FlightLoader.FlightType.ARR, day.format(new Date()));
        // Only the first flight has its status blanked, so only it differs from what the service
        // will load.
        Flight changed = today.get(0), same = today.get(1);
        String status = changed.getStatus();
        changed.toJson().put("status", "");
        FlightStore.getInstance(app).addFlight(changed);
        FlightStore.getInstance(app).addFlight(same);

        ServiceController<FlightMonitoringService> service = Robolectric.buildService(FlightMonitoringService.class).create().startCommand(0, 1);
        // The service must go into the foreground before its first update.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        waitUntil(() -> notice(changed) != null);
        // The text ends with the restored status, and the sound is the stored ringtone URI.
        assertTrue(notice(changed).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(status));
        assertEquals(sound, notice(changed).sound);
        // The unchanged flight gets no notification.
        assertNull(notice(same));
        // The store is updated with the status loaded from the server.
        assertEquals(status, FlightStore.getInstance(app).getFlights().get(0).getStatus());

        waitUntil(() -> prefs().contains("serviceLastUpdate"));
        prefs().edit().remove("serviceLastUpdate").commit();
        // With update_interval "5", the looper is advanced to one second short of five minutes.
        // After a short real-time pause, no update may have been written yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).minusSeconds(1));
        Thread.sleep(300);
        assertFalse(prefs().contains("serviceLastUpdate"));
        // The final second reaches the five-minute mark, so the next update must run and store
        // serviceLastUpdate again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> prefs().contains("serviceLastUpdate"));

        service.destroy();
        // Destroying the service must broadcast STOP.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> FlightMonitoringService.STOP.equals(i.getAction())));
    }

    private ShadowAlarmManager.ScheduledAlarm remind() {
        app.sendBroadcast(new Intent(ReminderReceiver.REMINDER_ACTION));
        // Idling the main looper lets the broadcast reach its receiver before the alarms are read.
        // getNextScheduledAlarm also removes the alarm it returns.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    // With "reminder" on, a flight due within "reminder_time" is notified and the next alarm set; later, past or off is not.
    @Test
    public void reminder() throws Exception {
        prefs().edit().putString("reminder_time", "30").commit();
        Flight soon = due("CX888", 10), later = due("CX889", 60), past = due("CX887", -10);
        // With reminder not stored, the broadcast schedules nothing and notifies nothing.
        assertNull(remind());
        assertTrue(notices.getAllNotifications().isEmpty());

        prefs().edit().putBoolean("reminder", true).commit();
        ShadowAlarmManager.ScheduledAlarm alarm = remind();
        assertTrue(alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP && alarm.isAllowWhileIdle());
        // The next alarm must be set exactly 900001 ms after the current elapsed realtime.
        assertEquals(SystemClock.elapsedRealtime() + 900001L, alarm.getTriggerAtMs());
        assertEquals(ReminderReceiver.REMINDER_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
        // Trace with reminder_time "30": CX888, due in 10 minutes, is within 30 and is notified
        // with its number spaced as "CX 888". CX889, due in 60, is too far ahead, and CX887 was
        // due 10 minutes ago.
        assertTrue(notice(soon).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("CX 888 Tokyo"));
        assertNull(notice(later));
        assertNull(notice(past));
    }
}
