/*
 * Text helpers: a debug joiner for values and a span builder that colours each run of digits
 * black.
 */
package by.dalviria.finance.android.core.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class StringUtils {

    private static final String SEPARATOR = ",";

    /**
     * The result starts with a space and keeps the trailing separator, because the substring spans
     * the whole string. print(1, "a") returns " 1,a,", and no arguments give " ".
     */
    public static String print(Object... objects) {
        String format = " ";
        for (Object o : objects) {
            format += o + SEPARATOR;
        }
        return format.substring(0, format.length());
    }

    /**
     * Finds maximal digit runs. A non-digit closes the open run at i, and a digit at the last
     * index closes it including itself, so a trailing run is coloured too. "tel 123-45" gets spans
     * [4,7) and [8,10).
     */
    public static SpannableStringBuilder wrapPhoneNumberSpan(CharSequence text) {
        final SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(text);
        int start = -1;
        int length = ssb.length();
        for (int i = 0; i < length; i++) {
            if (Character.isDigit(ssb.charAt(i))) {
                if (start == -1) {
                    start = i;
                }
                if (i == text.length() - 1) {
                    ssb.setSpan(new ForegroundColorSpan(Color.BLACK), start, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (start > -1) {
                ssb.setSpan(new ForegroundColorSpan(Color.BLACK), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            }
        }
        return ssb;
    }
}
