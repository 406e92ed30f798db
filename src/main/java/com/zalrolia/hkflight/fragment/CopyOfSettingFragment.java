/*
 * Builds the settings screen from R.xml.setting and keeps it consistent with the stored values.
 * onCreate reads the same preferences file to set titles, summaries and enabled states, fills the
 * ringtone list from the media store, and, in the pro branch, starts an AirlineLoader whose result
 * reaches updateAirlineFilter through onLoadFinished. onPreferenceChange is the single change
 * listener: it dispatches on the preference key to refresh titles and summaries, toggle dependent
 * items, schedule or cancel the reminder alarm, or offer a restart. The two reset buttons each
 * open a confirm dialog and write fixed values only when OK is pressed.
 */
package com.zalrolia.hkflight.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.preference.PreferenceFragment;

import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.loader.AirlineLoader;
import com.zalrolia.hkflight.model.Airline;
import com.zalrolia.util.widget.ListPreferenceMultiSelect;

import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class CopyOfSettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,  LoaderManager.LoaderCallbacks
{	
	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The callbacks are raw, so data arrives as Object. The only loader this class starts is
		// the AirlineLoader from initLoader, so the cast yields a list of Airline.
		updateAirlineFilter(loader, (List) data);	
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must name the same file that settings reads below, or the screen would show values
        // other than the ones it saves.
        getPreferenceManager().setSharedPreferencesName("HKFPrefsFile");
        addPreferencesFromResource(R.xml.setting);

        // The initial lang, reminder and radar states come from this file, so the screen opens
        // showing what was saved.
        SharedPreferences settings = getActivity().getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);
        String[] timeEntry;
        String[] timeEntryValue;
        
        //lang
        String lang = settings.getString("lang", "en");
        
        ListPreference langPref = (ListPreference) findPreference("lang");
        
        ListPreference updatePref = (ListPreference) findPreference("update_interval");
        
		// The pro branch offers intervals from 1 to 30 minutes, the other from 5 to 30. Entries
		// and values are identical, so the list shows the stored number itself.
		if ("com.zalrolia.hkflight".contains("pro"))
		{
			timeEntry = new String[] {"1", "3", "5", "10", "15", "30"};
			timeEntryValue = new String[] {"1", "3", "5", "10", "15", "30"};
		}
		else
		{
			timeEntry = new String[] {"5", "10", "15", "30"};
			timeEntryValue = new String[] {"5", "10", "15", "30"};
    	}
		
		updatePref.setEntries(timeEntry);
		updatePref.setEntryValues(timeEntryValue);
		// "10" is in both lists, so the default always matches an entry.
		updatePref.setDefaultValue("10");
		
		// These three items are switched on only in the pro branch.
		if ("com.zalrolia.hkflight".contains("pro"))
		{
			Preference timeChangePref = findPreference("timeChange");
			timeChangePref.setEnabled(true);
			
			Preference bayChangePref = findPreference("bayChange");
			bayChangePref.setEnabled(true);
			
			Preference extraPref = findPreference("extra_info");
			extraPref.setEnabled(true);
		}            
     
        //query ringtone
		ListPreference ringtonePref = (ListPreference) findPreference("ringtone");
        // Both arrays are one longer than the row count, because slot 0 holds "Default" with the
        // system default notification URI.
        Cursor ringtonesCursor = queryRingtones();
        CharSequence[] ringtoneName = new CharSequence[ringtonesCursor.getCount() + 1];
        CharSequence[] ringtoneUri = new CharSequence[ringtonesCursor.getCount() + 1];
        ringtoneName[0] = "Default";
        ringtoneUri[0] = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        
        // The cursor starts before its first row, so moveToNext lands on position 0, which is
        // stored at index 1. With 3 rows the arrays have length 4 and positions 0 to 2 fill
        // indexes 1 to 3. Each value is the internal audio content URI with the row id appended.
        while(!ringtonesCursor.isAfterLast() && ringtonesCursor.moveToNext()) {
            int currentPosition = ringtonesCursor.getPosition();
            String name = ringtonesCursor.getString(1);
            long id = ringtonesCursor.getLong(0);
            Uri fullUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id);
            ringtoneName[currentPosition + 1] = name;
            ringtoneUri[currentPosition + 1] = fullUri.toString();	
        }
        // Names and URIs have been copied out as strings, so the cursor is not needed after this.
        ringtonesCursor.close();
        
        ringtonePref.setEntries(ringtoneName);
        ringtonePref.setEntryValues(ringtoneUri);

        // Any stored value other than "tc" or "sc" shows the English title, the same mapping
        // onPreferenceChange uses.
        if (lang.equals("tc"))
        {
        	langPref.setTitle(getString(R.string.tc));
        }
        
        else if (lang.equals("sc"))
        {
            /* If simplified chinese is required. */
        	langPref.setTitle(getString(R.string.sc));
        }
        else
        	langPref.setTitle(getString(R.string.en));
        langPref.setOnPreferenceChangeListener(this);
        
        
        // reminder_time is enabled only while reminder is stored as true, and onPreferenceChange
        // keeps it that way afterwards.
        Boolean bReminder = settings.getBoolean("reminder", false);
        
        if (bReminder)
        	findPreference("reminder_time").setEnabled(true);
        else
        	findPreference("reminder_time").setEnabled(false);
        
        Boolean radarAutoRefresh = settings.getBoolean("radar_auto_refresh", false);

        if (radarAutoRefresh)
            findPreference("radar_update_interval").setEnabled(true);
       else
            findPreference("radar_update_interval").setEnabled(false);
        
        // Without these listeners, the dependent items would not follow later changes.
        findPreference("reminder").setOnPreferenceChangeListener(this);
        findPreference("tradWatchList").setOnPreferenceChangeListener(this);
        findPreference("radar_auto_refresh").setOnPreferenceChangeListener(this);
        
        // On OK, each of the five color preferences is handed a fixed color value. Cancel closes
        // the dialog without changes, and returning true marks the click as handled.
        findPreference("reset_color").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference )
            {
            	new AlertDialog.Builder(getActivity())
            	.setTitle(R.string.reset_color)
            	.setMessage(R.string.reset_color)
            	.setPositiveButton(R.string.ok,
            	new DialogInterface.OnClickListener() {
            	    @Override
            		public void onClick(DialogInterface dialog, int which) {
                		((ColorPickerPreference) findPreference("normal_color")).a(Color.WHITE);
                		((ColorPickerPreference) findPreference("delay_color")).a(Color.RED);
                		((ColorPickerPreference) findPreference("arrived_color")).a(0xFF66FF00);
                		((ColorPickerPreference) findPreference("arrived_delay_color")).a(0xFFFFE100);
                		((ColorPickerPreference) findPreference("warning_color")).a(0xFFFF7C00);
            		}
            	})
            	.setNegativeButton(R.string.cancel, null)
            	.show();              	
                return true;
            }});
        
        if ("com.zalrolia.hkflight".contains("pro"))
        {

        	// This calls onCreateLoader, and its result fills the airline_filter choices in
        	// updateAirlineFilter.
        	getLoaderManager().initLoader(0, null, this);
        	
            ListPreference flightFilter = (ListPreference) findPreference("flight_filter");
            flightFilter.setOnPreferenceChangeListener(this);
            // Shows the stored choice as the summary when the screen opens.
            flightFilter.setSummary(flightFilter.getEntry());
            flightFilter.setEnabled(true);
            
            EditTextPreference cargoAirlineFilter = (EditTextPreference) findPreference("cargo_airline_filter");
            cargoAirlineFilter.setEnabled(true);
            cargoAirlineFilter.setOnPreferenceChangeListener(this);	 

            String[] airlines;
            int count = 0;
            // Only non-blank lines count. For example, "AA\n\nBB " splits into "AA", "" and "BB ",
            // giving 2. If no text is stored, the summary is left unchanged.
            if (cargoAirlineFilter.getText() != null)
            {
            	airlines = cargoAirlineFilter.getText().split("\\n");
            	
            	for (String airline : airlines)
            	{
            		if (!airline.trim().isEmpty()) count++;
            	}
            	
            	cargoAirlineFilter.setSummary(getString(R.string.airline_selected, count));
            }

            ListPreferenceMultiSelect airlineFilter =  (ListPreferenceMultiSelect) findPreference("airline_filter");
            
            // The summary shows how many airlines are selected in the stored value.
            airlineFilter.setSummary(getString(R.string.airline_selected, airlineFilter.countSelected(airlineFilter.getValue())));
            
            Preference resetFilter = findPreference("reset_filter");
            resetFilter.setEnabled(true);
            // setValue and setText do not call the change listener, so each summary is set by hand
            // after its value is written.
            resetFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

                @Override
                public boolean onPreferenceClick(Preference preference )
                {
                	new AlertDialog.Builder(getActivity())
                	.setTitle(R.string.reset_filter)
                	.setMessage(R.string.reset_filter)
                	.setPositiveButton(R.string.ok,
                	new DialogInterface.OnClickListener() {
                	    @Override
                		public void onClick(DialogInterface dialog, int which) {
                    		//custom filter
                    		 ListPreference flightFilter = (ListPreference) findPreference("flight_filter");
                    		 flightFilter.setValue("all");
                    		 flightFilter.setSummary(flightFilter.getEntry());
                    		
                    		 ListPreferenceMultiSelect airlineFilter =  (ListPreferenceMultiSelect) findPreference("airline_filter");
                    		 
                    		 airlineFilter.setValue("");
                    		 airlineFilter.setSummary(getString(R.string.airline_selected, airlineFilter.countSelected(airlineFilter.getValue())));
                    		 airlineFilter.refreshCheckedEntries();

                    		 //other airline filter
                    		 EditTextPreference cargoAirlineFilter = (EditTextPreference) findPreference("cargo_airline_filter");
                    		 cargoAirlineFilter.setText("");
                    		 cargoAirlineFilter.setSummary(getString(R.string.airline_selected, 0));	                     		
                		}
                	})
                	.setNegativeButton(R.string.cancel, null)
                	.show();              	
                    return true;
                }});           
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The listener runs before the new value is stored, so titles and summaries are built from
        // newValue. The final return true lets every change be saved, including the empty c2dm
        // branch.
        if (preference.getKey().equals("lang"))
        {
        	if (newValue.equals("tc"))
        		preference.setTitle(getString(R.string.tc));
        	else if (newValue.equals("sc"))
        		preference.setTitle(getString(R.string.sc));
            else
            	preference.setTitle(getString(R.string.en));
        }
        else if (preference.getKey().equals("c2dm"))            //do nth if c2dm
        {}            
        else if (preference.getKey().equals("reminder"))
        {
			// Checking the box schedules a broadcast that repeats every fifteen minutes, starting
			// now and waking the device. Unchecking builds an equal PendingIntent (same action and
			// request code 0) so that cancel matches the scheduled one.
			boolean checked = ((Boolean) newValue).booleanValue();
            if (checked)
            {
            	findPreference("reminder_time").setEnabled(true);
            	Intent intent = new Intent("com.zalrolia.hkflight.receiver.ReminderReceiver.REMINDER_ACTION");
            	PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
            	 // Schedule the alarm!
            	AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, sender);
            }
            else{
            	 findPreference("reminder_time").setEnabled(false);
            	 Intent intent = new Intent("com.zalrolia.hkflight.receiver.ReminderReceiver.REMINDER_ACTION");
            	 PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
            	 AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
            	 am.cancel(sender);
            }
        }
        
        else if (preference.getKey().equals("radar_auto_refresh"))
        {
            boolean checked = ((Boolean) newValue).booleanValue();

            if (checked)
            	findPreference("radar_update_interval").setEnabled(true);
            else
            	findPreference("radar_update_interval").setEnabled(false);        	
        }
        
        else if (preference.getKey().equals("flight_filter"))
        {
            ListPreference listPref = (ListPreference) preference;
            // findIndexOfValue returns -1 for an unknown value, which clears the summary.
            int index = listPref.findIndexOfValue((String)newValue);
            CharSequence[] entries = listPref.getEntries();
            listPref.setSummary(index >= 0 ? entries[index] : null);
        }
        else if (preference.getKey().equals("airline_filter"))
        {
        	ListPreferenceMultiSelect airlinePref = (ListPreferenceMultiSelect)preference;
            airlinePref.setSummary(getString(R.string.airline_selected, airlinePref.countSelected((String) newValue)));
        }
        else if (preference.getKey().equals("cargo_airline_filter"))
        {
        	EditTextPreference airlinePref = (EditTextPreference)preference;            
            
            if (newValue != null)            	
            {
            	// The same rule as in onCreate: "AA\n\nBB " counts 2 airlines. A null value leaves
            	// the summary as it was.
            	String[] airlines = ((String)newValue).split("\\n");
            	int count = 0;
            	
            	for (String airline : airlines)
            	{
            		if (!airline.trim().isEmpty())
            			count++;
            	}
            	
            	airlinePref.setSummary(getString(R.string.airline_selected, count));
            }
        }
        else if (preference.getKey().equals("tradWatchList"))
        {
        	// The new value is saved whether or not OK is pressed. OK relaunches the app's launch
        	// intent with FLAG_ACTIVITY_CLEAR_TOP.
        	new AlertDialog.Builder(getActivity())
         		    .setTitle(R.string.restart)
         		    .setMessage(R.string.restart_confirm)
         		    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
         				public void onClick(DialogInterface dialog, int which) {
         					   Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
       					   	   mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                               startActivity(mStartActivity);
         				}
         			})
         		    .setNegativeButton(R.string.cancel, null)
         		    .show();
        }
       
        return true;

    }
    
	/**
	 * id and args are ignored, because only one loader is started.
	 */
	@Override
	public Loader<List<Airline>> onCreateLoader(int id, Bundle args) {
		return new AirlineLoader(getActivity());
	}
		
	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader loader) {
	}

    /**
     * data must not be null. An empty list leaves airline_filter as the XML defines it and
     * attaches no listener. Each airline is shown as "code - name" and stored by its code alone,
     * so countSelected and the saved value work with codes.
     */
    public void updateAirlineFilter(Loader<List<Airline>> loader, List<Airline> data)
    {
    	if (data.size() > 0)
    	{
    		String[] entries = new String[data.size()];
    		String[] entryValues = new String[data.size()];
        	Airline airline;
    		
    		for (int i = 0; i < data.size(); i++)
    		{
    			airline = data.get(i);
    			entries[i] = airline.getCode() + " - " + airline.getName();
    			entryValues[i] = airline.getCode();
    		}

			ListPreference airlineFilter =  (ListPreference) findPreference("airline_filter");    			
			airlineFilter.setEntries(entries);
			airlineFilter.setEntryValues(entryValues);
			airlineFilter.setEnabled(true);      			
			airlineFilter.setOnPreferenceChangeListener(this);
    	}
    }
    
    /**
     * Returns notification sounds from internal storage, sorted by title key. The ringtone loop
     * relies on the projection order: column 0 is the id and column 1 the title.
     */
    private Cursor queryRingtones() {
        Uri tableUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        String[] projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TITLE_KEY };
        String selection = buildSelection(new String[] { MediaStore.Audio.AudioColumns.IS_NOTIFICATION });
        return getActivity().getContentResolver().query(tableUri, projection, selection, null,  MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * Joins the columns from last to first with " or ", adding "=1" to all but columns[0], which
     * stays bare and so matches any nonzero value. For example {a, b} gives "(b=1 or a)", and a
     * single column gives "(a)". No columns gives null, and the query is then not filtered.
     */
    private String buildSelection(String... columns) {
        if (columns.length > 0) {
            StringBuilder selection = new StringBuilder();
            selection.append("(");
            for (int i = columns.length - 1; i > 0; i--) {
                selection.append(columns[i]).append("=1 or ");
            }
            selection.append(columns[0]).append(")");
            return selection.toString();
        }
        return null;
    }   
}
