package com.ellevio.mobilebankansar.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import org.junit.Test;

public class PersianDateTest {

    @Test
    public void convertsBothWaysAcrossALeapYearEnd() {
        // 1403 is a leap year: Esfand 30 exists and is 20 March 2025.
        assertArrayEquals(new int[]{1403, 12, 30}, PersianDate.toJalali(2025, 3, 20));
        assertArrayEquals(new int[]{1404, 1, 1}, PersianDate.toJalali(2025, 3, 21));
        assertArrayEquals(new int[]{2025, 3, 20}, PersianDate.toGregorian(1403, 12, 30));
        assertArrayEquals(new int[]{1357, 11, 22}, PersianDate.toJalali(1979, 2, 11));
        assertArrayEquals(new int[]{2020, 3, 20}, PersianDate.toGregorian(1399, 1, 1));
        PersianDate date = new PersianDate();
        assertTrue(date.isLeapYear(1403));
        assertFalse(date.isLeapYear(1402));
    }

    @Test
    public void setDateMovesTheCalendarAndFormats() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.JANUARY, 1);
        PersianDate date = new PersianDate(calendar);
        assertEquals("1402/10/11", date.format());
        date.setDate(1399, 12, 30);
        assertEquals(2021, date.getGregorianYear());
        assertEquals(3, date.getGregorianMonth());
        assertEquals(20, date.getGregorianDay());
        date.advanceOneDay();
        assertEquals("1400/01/01", date.toDisplayString());
        assertEquals("01/01/1400", date.getServerDate());
        assertEquals(1, date.getMonthIndex(date.getMonthName()));
    }
}
