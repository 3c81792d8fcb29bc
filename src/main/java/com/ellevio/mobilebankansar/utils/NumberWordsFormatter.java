package com.ellevio.mobilebankansar.utils;

/**
 * Spells a number out in Persian words, e.g. 1250 as "یک هزار و دویست و پنجاه".
 */
public class NumberWordsFormatter {
    private static final String AND = " و ";
    private static final String[] ONES = {"", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"};
    private static final String[] TEENS = {"ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده",
            "شانزده", "هفده", "هجده", "نوزده"};
    private static final String[] TENS = {"", "", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
    private static final String[] HUNDREDS = {"", "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد",
            "هفتصد", "هشتصد", "نهصد"};
    private static final String[] SCALES = {"", "هزار", "میلیون", "میلیارد", "تریلیون", "تریلیارد", "کوادریلیون"};

    public static String formatNumberWords(long number) {
        if (number == 0) {
            return "صفر";
        }
        String result = "";
        int scale = 0;
        while (number > 0) {
            int group = (int) (number % 1000);
            if (group != 0) {
                String words = threeDigits(group);
                if (scale > 0) {
                    words = words + " " + SCALES[scale];
                }
                result = join(words, result);
            }
            number /= 1000;
            scale++;
        }
        return result;
    }

    private static String threeDigits(int n) {
        String result = HUNDREDS[n / 100];
        int rest = n % 100;
        if (rest >= 10 && rest < 20) {
            return join(result, TEENS[rest - 10]);
        }
        return join(join(result, TENS[rest / 10]), ONES[rest % 10]);
    }

    private static String join(String first, String second) {
        if (first.isEmpty()) {
            return second;
        }
        if (second.isEmpty()) {
            return first;
        }
        return first + AND + second;
    }
}
