/*
 * Builds a three-wheel Jalali date dialog inside a DialogFragment. newInstance clamps the seed
 * date into the wheel ranges and stores it. onCreateDialog builds the wheels from those fields and
 * keeps the day wheel's maximum in step with the year and month wheels. Pressing OK reads the
 * three wheels and reports them to the listener, with the month turned back to 0-based; cancel
 * reports nothing.
 */
package ixvitia.daba.customUi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Jalali date picker: year, month and day wheels in an AlertDialog. Months are 0-based towards
 * the caller, like java.util.Calendar.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private static final int MIN_YEAR = 1300;
    private static final int MAX_YEAR = 1450;
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private OnDateSetListener listener;
    /**
     * These are seed values only: onCreateDialog reads them once, and they are never updated from
     * the wheels.
     */
    private int year;
    private int month; // 1..12 inside this class
    private int day;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        // Seeds can come from parsed button text, so clamp each into range.
        dialog.year = clamp(year, MIN_YEAR, MAX_YEAR);
        // Callers pass a 0-based month, so it is shifted up before clamping; for example 11
        // becomes 12, and -1 becomes 0 and then 1.
        dialog.month = clamp(monthOfYear + 1, 1, 12);
        // Day is clamped last because its upper bound depends on both year and month; for example
        // day 31 in month 12 of 1402 becomes 29.
        dialog.day = clamp(dayOfMonth, 1, monthLength(dialog.year, dialog.month));
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);

        yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(year);

        monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        monthPicker.setValue(month);

        dayPicker = new NumberPicker(getActivity());
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(monthLength(year, month));
        dayPicker.setValue(day);

        // The day wheel follows the length of the chosen month.
        NumberPicker.OnValueChangeListener updateDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Both wheels share this listener, and it recomputes the limit from the current
                // wheel values rather than from oldVal and newVal, so it works whichever wheel
                // moved.
                dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(updateDays);
        monthPicker.setOnValueChangedListener(updateDays);

        // One params object with width 0 and weight 1 gives each of the three wheels an equal
        // third of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        wheels.addView(yearPicker, params);
        wheels.addView(monthPicker, params);
        wheels.addView(dayPicker, params);

        return new AlertDialog.Builder(getActivity())
                .setView(wheels)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The month wheel holds 1..12, so 1 is subtracted to hand the caller a
                            // 0-based month.
                            listener.onDateSet(DatePickerDialog.this, yearPicker.getValue(),
                                    monthPicker.getValue() - 1, dayPicker.getValue());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Returns min when value is below it and max when value is above it; this assumes min <= max.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // Months 1-6 have 31 days, 7-11 have 30, Esfand 29 or 30 in a leap year.
    private static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return isLeapYear(year) ? 30 : 29;
    }

    // 33-year cycle rule, matching PersianCalendar's conversion.
    private static boolean isLeapYear(int year) {
        // Example: 1403 gives 1415 % 33 = 29 and 29 % 4 = 1, so it is leap and Esfand has 30 days;
        // 1402 gives 28 % 4 = 0, so Esfand has 29.
        return ((year + 12) % 33) % 4 == 1;
    }
}
