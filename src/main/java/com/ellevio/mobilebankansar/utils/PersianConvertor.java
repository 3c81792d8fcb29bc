package com.ellevio.mobilebankansar.utils;

/**
 * Digit conversion for Persian text.
 */
public class PersianConvertor {
    /** Latin digits 0-9 become Persian digits; other characters stay. */
    public static String latinNumberToPersian(String text) {
        return AppUtils.englishToPersianDigits(text);
    }
}
