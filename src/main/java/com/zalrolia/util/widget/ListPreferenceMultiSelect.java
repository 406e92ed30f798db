/*
 * Keeps one boolean per entry, in checked, that the multi-choice dialog ticks in place. Closing
 * the dialog with OK joins the ticked entry values with commas and stores them if the change
 * listener agrees. Cancelling rebuilds the ticks from the stored value. The entries must be set
 * before the entry values, since setEntries sizes the tick array and setEntryValues fills it.
 */
package com.zalrolia.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * A list preference whose dialog lets the user tick several entries. The ticked entry values are
 * stored in one string, joined by commas, e.g. "CX,KA".
 */
public class ListPreferenceMultiSelect extends ListPreference {

    private static final String SEPARATOR = ",";

    /**
     * Parallel to the entries; it stays empty until setEntries runs.
     */
    private boolean[] checked = new boolean[0];

    public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        // A new array drops all ticks; the setEntryValues call that follows refills them from the
        // stored value.
        checked = new boolean[entries.length];
    }

    @Override
    public void setEntryValues(CharSequence[] entryValues) {
        super.setEntryValues(entryValues);
        // Does nothing if the entry count differs from the value count, for example when the
        // values are set before the entries.
        refreshCheckedEntries();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The dialog shares checked, so the listener's writes are the ticks that onDialogClosed
        // reads.
        builder.setMultiChoiceItems(getEntries(), checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) {
            // A cancelled dialog may have left ticks changed; they are reset to the stored value.
            refreshCheckedEntries();
            return;
        }
        StringBuilder value = new StringBuilder();
        CharSequence[] values = getEntryValues();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                // Ticks {true, false, true} over values CX, BR, KA give "CX,KA"; no ticks give "".
                value.append(value.length() > 0 ? SEPARATOR : "").append(values[i]);
            }
        }
        // The change listener may refuse the value, and then the stored value stays as it was.
        if (callChangeListener(value.toString())) {
            setValue(value.toString());
        }
    }

    /** The number of entries in a stored value; "" and null count none. */
    public int countSelected(String value) {
        int count = 0;
        if (value != null) {
            // "CX,,KA" splits to "CX", "" and "KA" and counts 2; "" splits to one empty part and
            // counts 0.
            for (String s : value.split(SEPARATOR)) {
                if (!s.trim().isEmpty()) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Ticks the entries that the stored value holds, and only those. */
    public void refreshCheckedEntries() {
        CharSequence[] values = getEntryValues();
        if (values == null || checked.length != values.length) {
            return;
        }
        List<String> selected = Arrays.asList((getValue() == null ? "" : getValue()).split(SEPARATOR));
        for (int i = 0; i < values.length; i++) {
            // Values are compared exactly as stored, with no trimming around the commas.
            checked[i] = selected.contains(values[i].toString());
        }
    }

    public void clearChecked() {
        // Clears only the ticks; the stored value is not touched.
        Arrays.fill(checked, false);
    }
}
