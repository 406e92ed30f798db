package com.zalrolia.hkflight.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.adapter.FlightStore;
import com.zalrolia.hkflight.model.Flight;
import com.zalrolia.hkflight.service.FlightMonitoringService;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FlightUtils {

    /** The local broadcast that tells the watch pages to reload. */
    public static final String FLIGHT_UPDATED = "com.zalrolia.hkflight.fragment.WatchFragment.FLIGHT_UPDATED";

    /**
     * Puts a time such as " 14:05" on the flight's date, in UTC+8. ParseException when the text
     * holds no time.
     */
    public static Date parseTime(String time, Flight flight) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        format.setLenient(false);
        return format.parse(flight.getDate() + " " + time.trim());
    }

    public static String getShareText(Context context, Flight flight) {
        return flight.getDisplayFlightNo() + " " + flight.getPort() + "\n"
                + context.getString(R.string.scheduled) + " " + flight.getDate() + " " + flight.getTime()
                + (flight.getStatus().isEmpty() ? "" : "\n" + flight.getStatus());
    }

    public static void addToWatch(Activity activity, Flight flight) {
        FlightStore.getInstance(activity).addFlight(flight);
        Toast.makeText(activity, activity.getString(R.string.added_to_watch, flight.getDisplayFlightNo()), Toast.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(FLIGHT_UPDATED));
    }

    public static void removeFromWatch(Activity activity, Flight flight) {
        FlightStore.getInstance(activity).removeFlight(flight);
        Toast.makeText(activity, activity.getString(R.string.removed_from_watch, flight.getDisplayFlightNo()), Toast.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(FLIGHT_UPDATED));
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FlightMonitoringService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The data server's base address, from the pref "server". */
    public static String getServer(Context context) {
        return context.getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE).getString("server", "https://flight.example/");
    }

    /** The address of a page of the data server, in the language of the pref "lang". */
    public static String getPageUrl(Context context, String page) {
        return getServer(context) + page + (page.contains("?") ? "&" : "?")
                + "lang=" + context.getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE).getString("lang", "en");
    }

    /** Reads a JSON array from a page of the data server. */
    public static JSONArray fetch(Context context, String page) throws IOException, JSONException {
        String url = getPageUrl(context, page);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A notification with the sound chosen under "ringtone". It names no channel: this app targets
     * SDK 25, so on O and later it posts to the default channel, which plays the notification's own
     * sound (a channel id would make NotificationCompat drop the sound, and "flights" is never created).
     */
    public static NotificationCompat.Builder notification(Context context, String text) {
        String sound = context.getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE)
                .getString("ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        return new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setSound(Uri.parse(sound));
    }

    /** Notifies the flight's news; a later notice of the same flight replaces the earlier one. */
    public static void notify(Context context, Flight flight, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(flight.getKey().hashCode(), notification(context, text).setAutoCancel(true).build());
    }
}
