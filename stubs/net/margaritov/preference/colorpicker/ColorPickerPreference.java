// Stand-in for the colour picker library's ColorPickerPreference (not served here): stores an int colour
// under its key and offers a short list of named colours to pick from.
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference {

    private static final String[] NAMES = {"White", "Red", "Green", "Yellow", "Orange", "Cyan"};
    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFF0000, 0xFF66FF00, 0xFFFFE100, 0xFFFF7C00, 0xFF00FFFF};

    private int color = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String value = a.getString(index);
        return value != null ? Color.parseColor(value) : a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        a(restore ? getPersistedInt(color) : (Integer) defaultValue);
    }

    /** Sets the colour. */
    public void a(int color) {
        this.color = color;
        persistInt(color);
        notifyChanged();
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callChangeListener(COLORS[which])) a(COLORS[which]);
                    }
                })
                .show();
    }
}
