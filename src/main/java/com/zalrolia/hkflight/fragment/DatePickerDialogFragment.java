/*
 * Shows a date picker in GMT+8 that reaches from five years back to two days ahead, with the
 * chosen day's weekday as the title. setDateSetListener stores the listener fragment and also
 * makes it the target. onCreateDialog wraps it in a RangeDatePickerDialog and falls back to the
 * target when the dialog has been recreated. convertToZone gives calendars holding the current
 * instant in GMT+8.
 */
package com.zalrolia.hkflight.fragment;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DatePickerDialogFragment extends DialogFragment {

	private Fragment dateSetListener;

	/**
	 * The current instant in GMT+8, captured when the fragment is created. The picker opens on its
	 * date.
	 */
	private final Calendar hkCalendar = DatePickerDialogFragment.convertToZone(Calendar.getInstance(), TimeZone.getTimeZone("GMT+08:00"));

	private class RangeDatePickerDialog extends DatePickerDialog {

		SimpleDateFormat weekdayFormat;
		/**
		 * The bounds are copied into plain fields so that onDateChanged can compare year, month
		 * and day directly.
		 */
		int maxYear, maxMonth, maxDay, minYear, minMonth, minDay;

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public RangeDatePickerDialog(Context context, OnDateSetListener callBack){
			super(context, callBack, hkCalendar.get(Calendar.YEAR), hkCalendar.get(Calendar.MONTH), hkCalendar.get(Calendar.DAY_OF_MONTH));

			// Use GMT+8 as the default zone once the picker is initiated
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));

			weekdayFormat  = new SimpleDateFormat("EEEE", getResources().getConfiguration().locale);
			weekdayFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

			// Calendar.getInstance now uses the GMT+8 default set above, so this names the same
			// day as hkCalendar and the weekday matches.
			Calendar currentCal = Calendar.getInstance();
			currentCal.set(hkCalendar.get(Calendar.YEAR), hkCalendar.get(Calendar.MONTH), hkCalendar.get(Calendar.DAY_OF_MONTH));
			setTitle(weekdayFormat.format(currentCal.getTime()));

			// The upper bound is today plus two days at 23:59 and the lower bound the same day
			// five years back at 00:00, so both boundary days stay selectable.
			Calendar maxDate = DatePickerDialogFragment.convertToZone(Calendar.getInstance(), TimeZone.getTimeZone("GMT+08:00"));			
			maxDate.add(Calendar.DAY_OF_MONTH, 2); 
			maxDate.set(Calendar.HOUR_OF_DAY, 23);
			maxDate.set(Calendar.MINUTE, 59);

			Calendar minDate = DatePickerDialogFragment.convertToZone(Calendar.getInstance(), TimeZone.getTimeZone("GMT+08:00"));
			minDate.add(Calendar.YEAR, -5);
			minDate.set(Calendar.HOUR_OF_DAY,  0);
			minDate.set(Calendar.MINUTE, 0);

			maxYear = maxDate.get(Calendar.YEAR);
			maxMonth = maxDate.get(Calendar.MONTH);
			maxDay = maxDate.get(Calendar.DAY_OF_MONTH);

			minYear = minDate.get(Calendar.YEAR);
			minMonth = minDate.get(Calendar.MONTH);
			minDay = minDate.get(Calendar.DAY_OF_MONTH);

			// allow navigation up to two days ahead
			this.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

			// allow navigation back to five years before
			this.getDatePicker().setMinDate(minDate.getTimeInMillis());
		}

		/**
		 * Clamps in three steps, year, then month within the boundary year, then day within the
		 * boundary month, and snaps to that bound. For example, with maxMonth 5 and maxDay 20,
		 * choosing day 21 of month 5 in maxYear resets to day 20. The title is then rebuilt from
		 * the picker's current values.
		 */
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day){
			if (year < minYear)
				view.updateDate(minYear, minMonth, minDay);

			if (month < minMonth && year == minYear)
				view.updateDate(minYear,minMonth,minDay);

			if (day < minDay && year == minYear && month == minMonth)
				view.updateDate(minYear,minMonth,minDay);

			if (year > maxYear)
				view.updateDate(maxYear,maxMonth,maxDay);

			if (month > maxMonth && year == maxYear)
				view.updateDate(maxYear, maxMonth,maxDay);

			if (day > maxDay && year == maxYear && month == maxMonth)
				view.updateDate(maxYear, maxMonth, maxDay);

			Calendar updateCal = Calendar.getInstance();
			updateCal.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
			setTitle(weekdayFormat.format(updateCal.getTime()));
		}		
	}

	public void setDateSetListener(Fragment listener) {
		dateSetListener = listener;
		// The fragment manager keeps the target when it recreates this dialog, as on rotation.
		setTargetFragment(listener, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fragment given to setDateSetListener must implement
		// DatePickerDialog.OnDateSetListener, or this cast throws. A recreated dialog finds it as
		// its target.
		return new RangeDatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) (dateSetListener != null ? dateSetListener : getTargetFragment()));
	}
	
	/**
	 * The same instant in the target zone: the calendar's zone carries the offset, so the time
	 * itself is not shifted.
	 */
	public static Calendar convertToZone(Calendar pickerDate, TimeZone newTimezone)
	{
		Calendar zonedCal = new GregorianCalendar(newTimezone);
		zonedCal.setTimeInMillis(pickerDate.getTimeInMillis());

		return zonedCal;
	}	

}
