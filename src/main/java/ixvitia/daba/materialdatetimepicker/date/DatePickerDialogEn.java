/*
 * Adapts the library's Gregorian date picker so that its callback receives this subclass.
 * newInstance registers a wrapper listener that forwards the library's year, month and day
 * unchanged, and passes the dialog it created rather than the library's view argument.
 */
package ixvitia.daba.materialdatetimepicker.date;

/**
 * Gregorian date picker: wdullaer's material picker, reporting to a listener that receives this
 * class. Months are 0-based, like java.util.Calendar.
 */
public class DatePickerDialogEn extends com.wdullaer.materialdatetimepicker.date.DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialogEn view, int year, int monthOfYear, int dayOfMonth);
    }

    public static DatePickerDialogEn newInstance(final OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        final DatePickerDialogEn dialog = new DatePickerDialogEn();
        dialog.initialize(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The listener is called without a null check, so newInstance needs a non-null
                // one.
                listener.onDateSet(dialog, year, monthOfYear, dayOfMonth);
            }
        }, year, monthOfYear, dayOfMonth);
        return dialog;
    }
}
