package com.ellevio.mobilebankansar.utils;

import java.util.Calendar;

/**
 * A day of the Jalali (Persian solar) calendar together with the Gregorian Calendar it falls on.
 * Conversion uses the 2820-year break table of the arithmetic Jalali calendar (years 1-3177).
 * Dates print with Latin digits as yyyy/MM/dd.
 */
public class PersianDate {
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    // Calendar.SUNDAY (1) .. Calendar.SATURDAY (7)
    private static final String[] WEEKDAY_NAMES = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه", "شنبه"};

    private final Calendar calendar;
    private int year;
    private int month;
    private int day;

    public PersianDate() {
        this(Calendar.getInstance());
    }

    public PersianDate(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
        updateJalali();
    }

    /** Sets the Jalali date; the time of day is kept. */
    public void setDate(int year, int month, int day) {
        int[] g = toGregorian(year, month, day);
        calendar.set(g[0], g[1] - 1, g[2]);
        updateJalali();
    }

    public void setJalaliDate(int year, int month, int day) {
        setDate(year, month, day);
    }

    public void setPersianDate(int year, int month, int day) {
        setDate(year, month, day);
    }

    public void setServerDate(int year, int month, int day) {
        setDate(year, month, day);
    }

    public void fromGregorian(int year, int month, int day) {
        calendar.set(year, month - 1, day);
        updateJalali();
    }

    public void advanceOneDay() {
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        updateJalali();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getGregorianYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getGregorianMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getGregorianDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public Calendar toCalendar() {
        return (Calendar) calendar.clone();
    }

    public Calendar getCalendar() {
        return toCalendar();
    }

    /** yyyy/MM/dd */
    public String format() {
        return String.format(java.util.Locale.US, "%04d/%02d/%02d", year, month, day);
    }

    public String getDateString() {
        return format();
    }

    public String getDateText() {
        return format();
    }

    public String getDisplayDate() {
        return format();
    }

    public String getFormattedDate() {
        return format();
    }

    public String getJalaliDate() {
        return format();
    }

    public String getPersianDateString() {
        return format();
    }

    public String toDateString() {
        return format();
    }

    public String toDisplayString() {
        return format();
    }

    /** dd/MM/yyyy, the order the bank's services use. */
    public String getServerDate() {
        return String.format(java.util.Locale.US, "%02d/%02d/%04d", day, month, year);
    }

    /** HH:mm of the given time. */
    public String formatTime(Calendar time) {
        return String.format(java.util.Locale.US, "%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    public String getTimeString(Calendar time) {
        return formatTime(time);
    }

    public String getTimeText(Calendar time) {
        return formatTime(time);
    }

    /** yyyy/MM/dd HH:mm */
    public String getCurrentDateTime() {
        return format() + " " + formatTime(calendar);
    }

    /** yyyyMMdd-HHmmss, for file names. */
    public String getDateStamp() {
        return String.format(java.util.Locale.US, "%04d%02d%02d-%02d%02d%02d", year, month, day,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    public String getMonthName() {
        return MONTH_NAMES[month - 1];
    }

    public String getWeekdayName() {
        return WEEKDAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** 1-12 for a Persian month name, 0 for anything else. */
    public int getMonthIndex(String monthName) {
        for (int i = 0; i < MONTH_NAMES.length; i++) {
            if (MONTH_NAMES[i].equals(monthName)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** Whether the Jalali year has 366 days (Esfand 30). */
    public boolean isLeapYear(int year) {
        return jalCal(year)[0] == 0;
    }

    private void updateJalali() {
        int[] j = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        year = j[0];
        month = j[1];
        day = j[2];
    }

    /** Jalali to Gregorian {year, month, day}. */
    public static int[] toGregorian(int jy, int jm, int jd) {
        int[] r = jalCal(jy);
        int jdn = g2d(r[1], 3, r[2]) + (jm - 1) * 31 - (jm / 7) * (jm - 7) + jd - 1;
        return d2g(jdn);
    }

    /** Gregorian to Jalali {year, month, day}. */
    public static int[] toJalali(int gy, int gm, int gd) {
        int jdn = g2d(gy, gm, gd);
        int jy = gy - 621;
        int[] r = jalCal(jy);
        int k = jdn - g2d(gy, 3, r[2]);
        if (k >= 0) {
            if (k <= 185) {
                return new int[]{jy, 1 + k / 31, k % 31 + 1};
            }
            k -= 186;
        } else {
            jy -= 1;
            k += 179;
            if (r[0] == 1) {
                k += 1;
            }
        }
        return new int[]{jy, 7 + k / 30, k % 30 + 1};
    }

    /**
     * {leap, gregorian year, March day of Farvardin 1} for a Jalali year; leap is 0 in a leap
     * year and 1-4 the years since the last one.
     */
    private static int[] jalCal(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        if (jy < jp || jy >= BREAKS[BREAKS.length - 1]) {
            throw new IllegalArgumentException("Jalali year out of range: " + jy);
        }
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            leapJ = leapJ + jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ = leapJ + n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ += 1;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, gy, march};
    }

    /** Julian day number of a Gregorian date. */
    private static int g2d(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    /** Gregorian {year, month, day} of a Julian day number. */
    private static int[] d2g(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = (j % 1461) / 4 * 5 + 308;
        int gd = (i % 153) / 5 + 1;
        int gm = (i / 153) % 12 + 1;
        int gy = j / 1461 - 100100 + (8 - gm) / 6;
        return new int[]{gy, gm, gd};
    }
}
