/*
 * On each alarm broadcast it reads the prefs file "HKFPrefsFile" and, while "reminder" is on,
 * walks every flight in the FlightStore. It posts a notification for each flight whose expected
 * time lies between now and "reminder_time" minutes ahead, then re-arms the same alarm through
 * schedule. The alarm fires once, so reminders go on only as long as each onReceive reaches
 * schedule, and schedule must be called once from elsewhere to start them.
 */
package com.zalrolia.hkflight.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.adapter.FlightStore;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.util.FlightUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reminds of the watched flights due within "reminder_time" minutes, then sets the next alarm, so
 * that reminders go on until "reminder" is turned off.
 */
public class ReminderReceiver extends BroadcastReceiver {

    public static final String REMINDER_ACTION = "com.zalrolia.hkflight.receiver.ReminderReceiver.REMINDER_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);
        // Returning before schedule is what ends the chain, because no next alarm is set.
        if (!prefs.getBoolean("reminder", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Converts minutes to milliseconds, so the default "60" gives 3,600,000.
        long window = Long.parseLong(prefs.getString("reminder_time", "60")) * DateUtils.MINUTE_IN_MILLIS;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        for (Flight flight : FlightStore.getInstance(context).getFlights()) {
            long due = flight.getDateTime().getTime();
            // Flights already past are skipped. With due 14:30 and now 13:45 the gap is 45
            // minutes, within 60, so it notifies. Alarms about 15 minutes apart can notify the
            // same flight again, each notice replacing the last.
            if (due >= now && due - now <= window) {
                FlightUtils.notify(context, flight, context.getString(R.string.reminder_text,
                        flight.getDisplayFlightNo(), flight.getPort(), format.format(flight.getDateTime())));
            }
        }
        schedule(context);
    }

    /** Sets the next reminder alarm, as turning "reminder" on in AdvanceSettingFragment does. */
    public static void schedule(Context context) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(REMINDER_ACTION), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 900001 ms is just over 15 minutes on the elapsed clock, and setAndAllowWhileIdle
            // lets the alarm fire during Doze.
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 900001L, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 900001L, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 900001L, pendingIntent);
        }
    }
}
