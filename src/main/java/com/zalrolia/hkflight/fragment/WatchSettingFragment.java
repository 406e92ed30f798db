/*
 * Shows the watch settings stored in the HKFPrefsFile preferences and fills the ringtone list with
 * the device's notification sounds. The ringtone choices come from a MediaStore query over
 * internal audio flagged as notifications, sorted by title key, with a default entry placed first.
 * Changing the update interval while the monitoring service runs stops the service and starts it
 * again.
 */
package com.zalrolia.hkflight.fragment;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.preference.PreferenceFragment;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.service.FlightMonitoringService;
import com.zalrolia.hkflight.util.FlightUtils;

public class WatchSettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before addPreferencesFromResource so the preferences read and write
        // HKFPrefsFile, the same file the watch screens use.
        getPreferenceManager().setSharedPreferencesName("HKFPrefsFile");
        addPreferencesFromResource(R.xml.setting_watch);
        // These options are only enabled for a "pro" package name
        if ("com.zalrolia.hkflight".contains("pro")) {
            findPreference("timeChange").setEnabled(true);
            findPreference("bayChange").setEnabled(true);
        }
        // Only the interval gets a listener; the framework saves the other preferences with no
        // extra action.
        findPreference("update_interval").setOnPreferenceChangeListener(this);
        ListPreference ringtone = (ListPreference) findPreference("ringtone");
        Cursor cursor = queryRingtones();
        // One slot more than the row count leaves room for the default entry. With 3 notification
        // sounds, each array holds 4 items.
        CharSequence[] ringtoneNames = new CharSequence[cursor.getCount() + 1];
        CharSequence[] ringtoneValues = new CharSequence[cursor.getCount() + 1];
        ringtoneNames[0] = "Default";
        ringtoneValues[0] = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        CharSequence ringtoneName;
        CharSequence ringtoneUri;
        int i;
        // The cursor starts before the first row, so moveToNext visits positions 0, 1 and 2 in
        // turn, and these are stored at slots 1, 2 and 3.
        while (!cursor.isAfterLast() && cursor.moveToNext()) {
            i = cursor.getPosition();
            ringtoneName = cursor.getString(1);
            Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            // Each value is the internal media URI with the row's _ID (column 0) appended. Column
            // 1, the title, is the name shown in the list.
            ringtoneUri = ContentUris.withAppendedId(uri, cursor.getLong(0))
                    .toString();
            // index 0 holds the default entry
            ringtoneNames[i + 1] = ringtoneName;
            ringtoneValues[i + 1] = ringtoneUri;
        }
        cursor.close();

        ringtone.setEntries(ringtoneNames);
        ringtone.setEntryValues(ringtoneValues);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // When the service is running it is stopped and started again; when it is not, the change
        // is only saved. Returning true accepts the new value.
        if (preference.getKey().equals("update_interval")
                && FlightUtils.isServiceRunning(getActivity())) {
            Intent serviceIntent = new Intent(getActivity(), FlightMonitoringService.class);
            getActivity().getApplicationContext()
                    .stopService(serviceIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().getApplicationContext()
                        .startForegroundService(serviceIntent);
            } else {
                getActivity().getApplicationContext().startService(serviceIntent);
            }
        }
        return true;
    }

    private Cursor queryRingtones() {
        Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TITLE_KEY,
        };
        String selection = buildSelection(MediaStore.Audio.Media.IS_NOTIFICATION);
        return getActivity().getContentResolver().query(uri, projection, selection, null, MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * Joins the flag columns with "or", taking the last one first. For [a, b] it gives "(b=1 or
     * a)"; for a single column it gives "(a)", which SQL treats as true for any non-zero value.
     * With no filters it returns null, meaning no selection.
     */
    private String buildSelection(String... filters) {
        if (filters.length > 0) {
            StringBuilder selection = new StringBuilder();
            selection.append("(");
            for (int i = filters.length - 1; i > 0; --i) {
                selection.append(filters[i]).append("=1 or ");
            }
            selection.append(filters[0]).append(")");
            return selection.toString();
        } else {
            return null;
        }
    }
}
