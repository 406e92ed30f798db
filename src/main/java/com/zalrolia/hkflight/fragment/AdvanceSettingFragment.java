/*
 * Builds the advanced settings screen from the setting_advance XML, stores it in the HKFPrefsFile
 * preferences, and keeps each preference's summary in step with its value. onCreate makes this
 * fragment the change listener and sets starting summaries. Inside a guarded block it also enables
 * the flight and airline filters, starts an airline loader and attaches a reset dialog.
 * onPreferenceChange schedules or cancels the reminder alarm and recomputes summaries as values
 * change. When the loader delivers airlines, populateAirlines fills the multi-select airline
 * filter with them and enables it.
 */
package com.zalrolia.hkflight.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.loader.AirlineLoader;
import com.zalrolia.hkflight.model.Airline;
import com.zalrolia.hkflight.receiver.ReminderReceiver;
import com.zalrolia.util.widget.ListPreferenceMultiSelect;

import java.util.List;

/**
 * Implements the raw LoaderCallbacks, so the loader result arrives as Object and is cast in
 * onLoadFinished.
 */
public class AdvanceSettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, LoaderManager.LoaderCallbacks {

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast; the only loader started in this class is the AirlineLoader from
        // onCreateLoader, which yields a List<Airline>.
        List<Airline> airlines = (List<Airline>) data;
        populateAirlines(loader, airlines);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addPreferencesFromResource so the inflated preferences read and persist
        // their values in HKFPrefsFile, the same file BaseFragment reads the lang setting from.
        getPreferenceManager().setSharedPreferencesName("HKFPrefsFile");
        addPreferencesFromResource(R.xml.setting_advance);

        Preference reminderPref = findPreference("reminder");
        reminderPref.setOnPreferenceChangeListener(this);


        // The block rests on a constant string test; when it passes, the filter preferences get
        // listeners, starting summaries and are enabled here, otherwise they keep the state
        // declared in setting_advance.
        if ("com.zalrolia.hkflight".contains("pro")) {
            // Loader id 0 with no args; its result comes back through onLoadFinished into
            // populateAirlines.
            getLoaderManager().initLoader(0, null, this);

            ListPreference flightPref = (ListPreference) findPreference("flight_filter");
            flightPref.setOnPreferenceChangeListener(this);
            // getEntry gives the label of the stored value, so the summary shows the readable
            // choice rather than the raw value, or null if the value matches no entry.
            flightPref.setSummary(flightPref.getEntry());
            flightPref.setEnabled(true);

            Preference codesharePref = findPreference("filter_codeshare");
            codesharePref.setEnabled(true);

            EditTextPreference cargoAirlinePref = (EditTextPreference) findPreference("cargo_airline_filter");
            cargoAirlinePref.setEnabled(true);
            cargoAirlinePref.setOnPreferenceChangeListener(this);
            if (cargoAirlinePref.getText() != null) {
                // Counts non-blank comma-separated codes: "AB, ,CD," splits to "AB", " ", "CD"
                // (split drops trailing empty strings) and gives 2; an empty text splits to one
                // empty string and gives 0.
                String[] airlines = cargoAirlinePref.getText().split(",");
                int count = 0;
                for (String s : airlines) {
                    if (!s.trim().isEmpty()) {
                        count++;
                    }
                }
                cargoAirlinePref.setSummary(getString(R.string.airline_selected, count));
            }

            EditTextPreference airlinePref = (EditTextPreference) findPreference("airline_filter_manual");
            airlinePref.setEnabled(true);
            airlinePref.setOnPreferenceChangeListener(this);
            if (airlinePref.getText() != null) {
                String[] airlines = airlinePref.getText().split(",");
                int count = 0;
                for (String s : airlines) {
                    if (!s.trim().isEmpty()) {
                        count++;
                    }
                }
                airlinePref.setSummary(getString(R.string.airline_selected, count));
            }

            ListPreferenceMultiSelect airlineFilterPref = (ListPreferenceMultiSelect) findPreference("airline_filter");
            // The same countSelected call is repeated in onPreferenceChange and in the reset
            // dialog, so all three summaries agree for the same value.
            airlineFilterPref.setSummary(getString(R.string.airline_selected, airlineFilterPref.countSelected(airlineFilterPref.getValue())));

            Preference resetPref = findPreference("reset_filter");
            resetPref.setEnabled(true);
            resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Nothing changes until OK is pressed; Cancel only closes the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.reset_filter)
                            .setMessage(R.string.reset_filter)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Values set in code do not pass through onPreferenceChange,
                                    // so each summary is rewritten here by hand right after its
                                    // value is reset.
                                    ListPreference flightPref = (ListPreference) findPreference("flight_filter");
                                    flightPref.setValue("all");
                                    flightPref.setSummary(flightPref.getEntry());

                                    ListPreferenceMultiSelect airlineFilterPref = (ListPreferenceMultiSelect) findPreference("airline_filter");
                                    airlineFilterPref.setValue("");
                                    airlineFilterPref.setSummary(getString(R.string.airline_selected, airlineFilterPref.countSelected(airlineFilterPref.getValue())));
                                    airlineFilterPref.clearChecked();

                                    EditTextPreference airlinePref = (EditTextPreference) findPreference("airline_filter_manual");
                                    airlinePref.setText("");
                                    // The count is set to 0 directly, which is what the counting
                                    // loop gives for an empty text.
                                    airlinePref.setSummary(getString(R.string.airline_selected, 0));

                                    EditTextPreference cargoAirlinePref = (EditTextPreference) findPreference("cargo_airline_filter");
                                    cargoAirlinePref.setText("");
                                    cargoAirlinePref.setSummary(getString(R.string.airline_selected, 0));

                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();

                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }


    /**
     * Dispatches on the preference key and always returns true, so every new value is stored. The
     * listener runs before the preference takes the new value, which is why each summary is
     * computed from newValue rather than from the preference itself.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("reminder")) {
            // newValue is cast to Boolean, so the reminder preference must hold a two-state value.
            if ((Boolean) newValue) {
                // schedule's action string and request code 0 must match the intent in the cancel
                // branch. AlarmManager.cancel only removes an alarm whose PendingIntent matches.
                ReminderReceiver.schedule(getActivity());
            } else {
                Intent intent = new Intent("com.zalrolia.hkflight.receiver.ReminderReceiver.REMINDER_ACTION");

                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
                AlarmManager alarmManager = (AlarmManager) getActivity()
                        .getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
        } else if (preference.getKey().equals("flight_filter")) {
            ListPreference listPref = (ListPreference) preference;
            // findIndexOfValue returns -1 for a value not in the entry values, which sets a null
            // summary instead of indexing out of range.
            int index = listPref.findIndexOfValue((String) newValue);
            CharSequence[] entries = listPref.getEntries();
            listPref.setSummary(index >= 0 ? entries[index] : null);
        } else if (preference.getKey().equals("airline_filter")) {
            ListPreferenceMultiSelect listPref = (ListPreferenceMultiSelect) preference;
            listPref.setSummary(getString(R.string.airline_selected, listPref.countSelected((String) newValue)));
        } else if (preference.getKey().equals("airline_filter_manual")) {
            EditTextPreference airlinePref = (EditTextPreference) preference;
            if (newValue != null) {
                // Same counting rule as in onCreate: blank pieces between commas are not counted.
                String[] airlines = ((String) newValue).split(",");
                int count = 0;
                for (String s : airlines) {
                    if (!s.trim().isEmpty()) {
                        count++;
                    }
                }
                airlinePref.setSummary(getString(R.string.airline_selected, count));
            }
        } else if (preference.getKey().equals("cargo_airline_filter")) {
            EditTextPreference cargoAirlinePref = (EditTextPreference) preference;
            if (newValue != null) {
                String[] airlines = ((String) newValue).split(",");
                int count = 0;
                for (String s : airlines) {
                    if (!s.trim().isEmpty()) {
                        count++;
                    }
                }
                cargoAirlinePref.setSummary(getString(R.string.airline_selected, count));
            }
        }

        return true;
    }

    @Override
    public Loader<List<Airline>> onCreateLoader(int id, Bundle args) {
        // Called only through the initLoader call in onCreate; the loader gets the activity as its
        // context.
        return new AirlineLoader(getActivity());
    }


    /**
     * Builds parallel arrays: an airline with code AB and name Example is shown as "AB - Example"
     * and stored as "AB".
     */
    public void populateAirlines(Loader<List<Airline>> loader, List<Airline> airlines) {

        // With an empty list nothing changes: airline_filter keeps its previous entries and state,
        // and because its change listener is attached only here, the airline_filter branch of
        // onPreferenceChange runs only after a non-empty load.
        if (airlines.size() > 0) {
            String entries[] = new String[airlines.size()];
            String entryValues[] = new String[airlines.size()];
            for (int i = 0; i < airlines.size(); i++) {
                Airline a = airlines.get(i);
                entries[i] = a.getCode() + " - " + a.getName();
                entryValues[i] = a.getCode();
            }

            ListPreference airlineFilterPref = (ListPreference) findPreference("airline_filter");
            airlineFilterPref.setEntries(entries);
            airlineFilterPref.setEntryValues(entryValues);
            airlineFilterPref.setEnabled(true);
            airlineFilterPref.setOnPreferenceChangeListener(this);
        }
    }
}
