/*
 * Runs a loop on the main thread that starts a FlightUpdateTask, notifies every flight it reports
 * as changed, and reposts itself after the number of minutes in "update_interval". Each start
 * command restarts the loop, and destruction ends it and sends STOP. From O on the service also
 * runs in the foreground with a fixed notification.
 */
package com.zalrolia.hkflight.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateUtils;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.task.FlightUpdateTask;
import com.zalrolia.hkflight.util.FlightUtils;

import java.util.List;

/**
 * Refreshes the watch list every "update_interval" minutes and notifies each flight whose status
 * changed.
 */
public class FlightMonitoringService extends Service {

    /**
     * Sent as an ordinary, not local, broadcast when the service is destroyed.
     */
    public static final String STOP = "com.zalrolia.hkflight.service.FlightMonitoringService.STOP";

    /**
     * Tied to the main looper, so update and the AsyncTask.execute call in it run on the main
     * thread, as AsyncTask requires.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            new FlightUpdateTask(FlightMonitoringService.this, true) {
                @Override
                protected void onPostExecute(List<Flight> changed) {
                    // The super call sends FLIGHT_UPDATED, since the task is built with broadcast
                    // true, so the watch pages reload.
                    super.onPostExecute(changed);
                    for (Flight flight : changed) {
                        // Example text: "CX 251 Dep 14:05". The notification id comes from the
                        // flight's key, so a later change of the same flight replaces its earlier
                        // notice.
                        FlightUtils.notify(context, flight, flight.getDisplayFlightNo() + " " + flight.getStatus());
                    }
                }
            }.execute();
            // Read again on every round, so a changed interval takes effect from the next posting.
            String minutes = getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE).getString("update_interval", "10");
            // "10" gives 10 × 60000 = 600000 ms. Text that is not a whole number throws
            // NumberFormatException here, after the task has already started, and no next round is
            // posted.
            handler.postDelayed(this, Integer.parseInt(minutes) * DateUtils.MINUTE_IN_MILLIS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from O on, so it must show itself at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification id 1 is taken for the service's own notice; FlightUtils.notify uses key
            // hash codes as ids.
            startForeground(1, FlightUtils.notification(this, getString(R.string.service_running)).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated start commands from running two loops at once.
        handler.removeCallbacks(update);
        handler.post(update);
        // If the system kills the service it may recreate it and call this again with a null
        // intent, which is never read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops further rounds; a FlightUpdateTask already started still finishes.
        handler.removeCallbacks(update);
        sendBroadcast(new Intent(STOP));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
