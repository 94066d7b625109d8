/*
 * A DialogFragment that wraps the platform DatePickerDialog. Callers create it with newInstance,
 * may then set the theme, the bounds and the selected date, and then show it. onCreateDialog reads
 * that state to build the picker, and the platform's date and cancel callbacks are passed on to
 * the caller's own listener.
 */
package at.evterel.hotelvienna.customview.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Picks one date between a minimum and a maximum; months are 0-based, as in Calendar.
 */
public class CalendarDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);

        void onCancel(CalendarDatePickerDialog dialog);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    /**
     * Bounds are kept in epoch milliseconds. A value of 0 means there is no bound, so the picker
     * stays open on that side.
     */
    private long minDate = 0, maxDate = 0;
    /**
     * This is read only in onCreateDialog, so it must be set before the dialog is shown.
     */
    private boolean darkTheme = false;

    public static CalendarDatePickerDialog newInstance(int year, int monthOfYear, int dayOfMonth, boolean vibrate, boolean dismissOnPause, OnDateSetListener listener) {
        CalendarDatePickerDialog dialog = new CalendarDatePickerDialog();
        dialog.listener = listener;
        dialog.setSelectedDate(year, monthOfYear, dayOfMonth);
        return dialog;
    }

    public void setDarkTheme(boolean dark) {
        darkTheme = dark;
    }

    /**
     * Bounds the dates to these years where no minimum or maximum date is set.
     */
    public void setYearRange(int startYear, int endYear) {
        // Only bounds still at 0 are filled. A setMinDate or setMaxDate call made before this one
        // wins, and one made after it replaces the year bound.
        if (minDate == 0) minDate = millis(startYear, Calendar.JANUARY, 1);
        if (maxDate == 0) maxDate = millis(endYear, Calendar.DECEMBER, 31);
    }

    public void setMinDate(int year, int monthOfYear, int dayOfMonth) {
        minDate = millis(year, monthOfYear, dayOfMonth);
    }

    public void setMaxDate(int year, int monthOfYear, int dayOfMonth) {
        maxDate = millis(year, monthOfYear, dayOfMonth);
    }

    public void setSelectedDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        month = monthOfYear;
        day = dayOfMonth;
    }

    /**
     * clear() zeroes every field first, so the result is midnight of that day in the default time
     * zone instead of the current time of day. Months count from 0, so month 11 is December.
     */
    private static long millis(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        return calendar.getTimeInMillis();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), darkTheme ? android.R.style.Theme_DeviceDefault_Dialog
                : android.R.style.Theme_DeviceDefault_Light_Dialog, this, year, month, day);
        // A bound that is not set is not passed, so the picker keeps its own limits.
        if (minDate != 0) dialog.getDatePicker().setMinDate(minDate);
        if (maxDate != 0) dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The chosen date is stored, so a dialog built later opens on it.
        setSelectedDate(year, monthOfYear, dayOfMonth);
        if (listener != null) listener.onDateSet(this, year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onCancel(this);
    }
}
