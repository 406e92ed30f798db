/*
 * Tests the date picker and progress dialog fragments while MainActivity is open on page 0. The
 * date picker test moves the JVM default time zone to the extremes UTC-12 and UTC+14 and checks
 * that the picker still opens on today's date in UTC+8. It then checks the picker's bounds,
 * recreates the activity while the dialog is showing, and confirms that a picked date still
 * reaches the new page's date field. An @After hook puts back the original zone so later tests do
 * not run in a shifted one.
 */
package com.zalrolia.hkflight.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalrolia.hkflight.AppTest;
import com.zalrolia.hkflight.MainActivity;
import com.zalrolia.hkflight.R;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class DialogsTest extends AppTest {

    /**
     * A fixed offset with no daylight saving, so the dates computed here never depend on the
     * device zone.
     */
    private static final TimeZone HK = TimeZone.getTimeZone("GMT+08:00");
    /**
     * Field initialisers run when JUnit creates the instance for each test, which is before the
     * test changes the default, so restoreZone gets the original zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * No zero padding is used, and MONTH is zero-based, so 5 March 2024 becomes "2024-3-5".
     */
    private static String ymd(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * millis of 0 or less means now; any other value is read as an instant in UTC+8 before the
     * field is shifted. For example, ymd(0, DAY_OF_MONTH, 2) is two days after today there, and a
     * shift of YEAR by 0 leaves the date unchanged.
     */
    private static String ymd(long millis, int field, int add) {
        Calendar c = Calendar.getInstance(HK);
        if (millis > 0) c.setTimeInMillis(millis);
        c.add(field, add);
        return ymd(c);
    }

    private static DatePicker showPicker(MainActivity activity) {
        DatePickerDialogFragment picker = new DatePickerDialogFragment();
        // currentPage is cast to the type setDateSetListener accepts, so the page fragment
        // receives the picked date.
        picker.setDateSetListener(currentPage(activity));
        picker.show(activity.getSupportFragmentManager(), "date");
        // Runs the pending show transaction; without it getDialog would still be null on the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DatePickerDialog) picker.getDialog()).getDatePicker();
    }

    // Opens on today in UTC+8 whatever the device zone, five years back to two days ahead; OK hands the date to changeDate, also after the screen is made again.
    @Test
    public void datePickerBoundsAndHandOver() throws Exception {
        MainActivity activity = startMain(0);
        DatePicker dp = null;
        // Shifted twice, the opening date is a day late after 04:00 UTC+8 from UTC-12, and a day early before 06:00 from UTC+14.
        for (String id : new String[]{"GMT-12:00", "GMT+14:00"}) {
            // The default zone is set before showPicker, so each dialog is built while the device
            // is in that zone.
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            dp = showPicker(activity);
            assertEquals(ymd(0, Calendar.YEAR, 0), dp.getYear() + "-" + (dp.getMonth() + 1) + "-" + dp.getDayOfMonth());
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("date")).dismissAllowingStateLoss();
        }
        // dp is the picker from the last pass, which was built under UTC+14. Its maximum, read as
        // a date in UTC+8, must be two days after today.
        assertEquals(ymd(0, Calendar.DAY_OF_MONTH, 2), ymd(dp.getMaxDate(), Calendar.YEAR, 0));
        // The minimum must be the same day five years back.
        assertEquals(ymd(0, Calendar.YEAR, -5), ymd(dp.getMinDate(), Calendar.YEAR, 0));
        // This picker is left showing, so the recreated activity restores it from the fragment
        // manager under the tag "date".
        showPicker(activity);
        // recreate() destroys the activity and builds a new one; from here on, lookups go through
        // remade, because the old activity no longer holds the page.
        final MainActivity remade = main.recreate().get();
        waitUntil(() -> currentPage(remade) != null && currentPage(remade).getView() != null);
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) remade.getSupportFragmentManager().findFragmentByTag("date")).getDialog();
        dp = dialog.getDatePicker();
        // The new date is 5 January (month 0) of the year before the shown date, which lies inside
        // the five-year minimum.
        dp.updateDate(dp.getYear() - 1, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is built from the picker after updateDate, so a picker year of 2023
        // gives "2023-1-5". The check shows the listener was reattached to the new page rather
        // than the destroyed one.
        assertEquals(dp.getYear() + "-1-5", ((TextView) currentPage(remade).getView().findViewById(R.id.date)).getText().toString());
    }

    // The progress dialog shows its "title" and "message" arguments.
    @Test
    public void progressDialogShowsTitleAndMessage() throws Exception {
        MainActivity activity = startMain(0);
        ProgressDialogFragment progress = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", "Loading");
        args.putString("message", "Please wait");
        progress.setArguments(args);
        progress.show(activity.getSupportFragmentManager(), "progress");
        // Runs the show transaction so that getDialog returns the dialog that was built.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = progress.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Please wait", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
