/*
 * Preference screen backed by "HKFPrefsFile" for three radar list settings. Each setting's summary
 * shows the label of its current value and follows every change through onPreferenceChange.
 */
package com.zalrolia.hkflight.fragment;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;

import com.zalrolia.hkflight.R;

public class RadarSettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getPreferenceManager().setSharedPreferencesName("HKFPrefsFile");
		addPreferencesFromResource(R.xml.setting_radar);

		ListPreference radarAdditionPref = (ListPreference) findPreference("radar_addition");
		radarAdditionPref.setOnPreferenceChangeListener(this);
		// getEntry gives the label of the saved value, so the summary is correct before any
		// change.
		radarAdditionPref.setSummary(radarAdditionPref.getEntry());
		
		ListPreference radarAltitudeUnitPref = (ListPreference) findPreference("radar_altitude_unit");
		radarAltitudeUnitPref.setOnPreferenceChangeListener(this);
		radarAltitudeUnitPref.setSummary(radarAltitudeUnitPref.getEntry());
		
		ListPreference radarSpeedUnitPref = (ListPreference) findPreference("radar_speed_unit");
		radarSpeedUnitPref.setOnPreferenceChangeListener(this);
		radarSpeedUnitPref.setSummary(radarSpeedUnitPref.getEntry());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// All three keys take the same path: the new value is looked up among the list's values,
		// and the label at that index becomes the summary.
		if (preference.getKey().equals("radar_addition") || preference.getKey().equals("radar_altitude_unit") || preference.getKey().equals("radar_speed_unit")) {
		    ListPreference listPref = (ListPreference) preference;
		    int index = listPref.findIndexOfValue((String) newValue);
		    CharSequence[] entries = listPref.getEntries();
		    // An unknown value gives -1 and leaves the summary unchanged. The method still returns
		    // true, so the value is saved.
		    if (index >= 0) {
		       	preference.setSummary(entries[index]);
		    }   
		}
		return true;
	}

}
