// Stand-in for PersianCalendarView's PersianDate (ir.mirrajabi.persiancalendar, not on Maven
// Central): a day of the Persian (Jalali) calendar, with the conversion from the civil calendar.
package ir.mirrajabi.persiancalendar.core.models;

import java.util.Calendar;

public class PersianDate {

    private final int year;
    private final int month;
    private final int dayOfMonth;

    public PersianDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    /** The Persian day of a civil (Gregorian) date. */
    public static PersianDate fromCivil(Calendar civil) {
        int gy = civil.get(Calendar.YEAR), gm = civil.get(Calendar.MONTH) + 1, gd = civil.get(Calendar.DAY_OF_MONTH);
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666L + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new PersianDate((int) jy, jm, jd);
    }

    /** Days in a Persian month (Esfand has 30 in a leap year of the 33-year cycle). */
    public static int monthLength(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        int[] leaps = {1, 5, 9, 13, 17, 22, 26, 30};
        int r = Math.floorMod(year - 474, 2820) % 33;
        for (int l : leaps) if (r == l) return 30;
        return 29;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PersianDate)) return false;
        PersianDate other = (PersianDate) o;
        return year == other.year && month == other.month && dayOfMonth == other.dayOfMonth;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + dayOfMonth;
    }
}
