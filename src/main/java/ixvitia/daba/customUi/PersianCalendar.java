/*
 * Converts the device's current Gregorian date to a Jalali year, month and day once, in the
 * constructor, and exposes the three stored values. The conversion works in day counts using only
 * integer division.
 */
package ixvitia.daba.customUi;

import java.util.Calendar;

// Today's date in the Jalali (Solar Hijri) calendar; the month is 0-based like java.util.Calendar.
public class PersianCalendar {
    /**
     * Days in the Gregorian months before each month of a non-leap year, indexed by 0-based month.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int persianYear;
    private int persianMonth;
    private int persianDay;

    public PersianCalendar() {
        Calendar today = Calendar.getInstance();
        int gy = today.get(Calendar.YEAR);
        int gm = today.get(Calendar.MONTH) + 1;
        int gd = today.get(Calendar.DAY_OF_MONTH);

        // Days since the Jalali epoch, then split by the 33-year cycle (12053 days), the 4-year
        // period (1461 days) and the year.
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        long days = 355666 + (365L * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the rest 30 (29 or 30 for Esfand).
        int jm;
        int jd;
        // Example: a day offset of 200 is past the 186 days of the first six months, so the month
        // is 7 + 14 / 30 = 7 and the day is 1 + 14 = 15.
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        persianYear = (int) jy;
        // Stored 0-based, so month 7 comes out as 6.
        persianMonth = jm - 1;
        persianDay = jd;
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }
}
