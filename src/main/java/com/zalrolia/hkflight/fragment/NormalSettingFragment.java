/*
 * Preference screen backed by the "HKFPrefsFile" shared preferences. It keeps the language item's
 * title and the default-page item's summary in step with the current choice. It also asks for
 * confirmation before resetting the colour preferences. onPreferenceChange always returns true, so
 * each change is saved after its label is updated.
 */
package com.zalrolia.hkflight.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.zalrolia.hkflight.R;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class NormalSettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before addPreferencesFromResource, so the items read and write this file
		// rather than the default preferences.
		getPreferenceManager().setSharedPreferencesName("HKFPrefsFile");
		addPreferencesFromResource(R.xml.setting_normal);
		
		SharedPreferences sp = this.getActivity().getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);
		
		String lang = sp.getString("lang", "en");
		
		ListPreference langPref = (ListPreference) findPreference("lang");

		
	    if ("com.zalrolia.hkflight".contains("pro")) {
	    	findPreference("extra_info").setEnabled(true);
	    }
		
		// "tc" and "sc" get their own titles; any other stored value, including the "en" default,
		// shows the English title.
		if (lang.equals("tc")) {
			langPref.setTitle(getString(R.string.tc));
		} else if (lang.equals("sc")) {
			langPref.setTitle(getString(R.string.sc));
		} else {
			langPref.setTitle(getString(R.string.en));
		}
		
		langPref.setOnPreferenceChangeListener(this);

		findPreference("reset_color").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(getActivity()).setTitle(R.string.reset_color)
				.setMessage(R.string.reset_color)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							((ColorPickerPreference) findPreference("normal_color")).a(0xFFFFFFFF);
							((ColorPickerPreference) findPreference("delay_color")).a(0xFFFF0000);
							((ColorPickerPreference) findPreference("arrived_color")).a(0xFF66FF00);
							((ColorPickerPreference) findPreference("arrived_delay_color")).a(0xFFFFE100);
							((ColorPickerPreference) findPreference("warning_color")).a(0xFFFF7C00);
						}
							
					})
				.setNegativeButton(R.string.cancel, null)
				.show();
				return true;
			}
			
		});
		
		ListPreference defaultPagePref = (ListPreference) findPreference("default_page");
		defaultPagePref.setOnPreferenceChangeListener(this);
		// The summary starts as the label of the saved choice and is updated in
		// onPreferenceChange.
		defaultPagePref.setSummary(defaultPagePref.getEntry());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("lang")) {
		    if (newValue.equals("tc")) {
				preference.setTitle(getString(R.string.tc));
			} else if (newValue.equals("sc")) {
				preference.setTitle(getString(R.string.sc));
			} else {
				preference.setTitle(getString(R.string.en));
			}
		} else if (preference.getKey().equals("default_page")) {
			ListPreference listPref = (ListPreference) preference;
		    // A value that is not in the list gives -1, and the summary is left as it is.
		    int index = listPref.findIndexOfValue((String) newValue);
		    CharSequence[] entries = listPref.getEntries();
		    if (index >= 0) {
		    	 preference.setSummary(entries[index]);
		    }   
		} 
		return true;
	}

}
