package cn.obleno.android.utils;

/** Counts for display: below ten thousand as they are, above in units of 万 with one decimal. */
public class NumberUtils {
    public static String getTenThousandOfANumber(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        return String.format(java.util.Locale.ROOT, "%.1f万", number / 10000.0);
    }
}
