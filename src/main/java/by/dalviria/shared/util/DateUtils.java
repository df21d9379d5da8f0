/*
 * Formats timestamps as text in the locale of the app's resource configuration, parses strings
 * into dates, and truncates timestamps to local midnight. Results that can fail to parse are
 * wrapped in a Maybe, and the day helpers work in the device's default time zone.
 */
package by.dalviria.shared.util;

import android.content.Context;
import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import by.dalviria.shared.observable.Maybe;

public class DateUtils {

    public static String formatDayMonth(Context context, long time) {
        return formatDayMonthOf(context.getResources(), new Date(time));
    }

    private static String formatDayMonthOf(Resources resources, Date date) {
        // Month names follow the resources' configured locale; in English, 5 March formats as "5
        // March".
        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM", resources.getConfiguration().locale);
        return formatter.format(date);
    }

    public static String formatWithPatternRes(Context context, int patternRes, long time) {
        String pattern = context.getString(patternRes);
        return formatWithPattern(context.getResources(), pattern, time);
    }

    public static String formatWithPattern(Resources resources, String pattern, long time) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, resources.getConfiguration().locale);
        return formatter.format(new Date(time));
    }

    public static Maybe<Date> parseDate(String pattern, String dateString) {
        try {
            // The format is built with the default locale, not the resources' locale. A
            // ParseException yields an empty Maybe instead of propagating.
            Date date = new SimpleDateFormat(pattern).parse(dateString);
            return Maybe.of(date);
        } catch (ParseException exc) {
            return Maybe.empty();
        }

    }

    public static long currentDayMillis() {
        return startOfDay(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
    }
    /**
     * Zeroes the time fields in the default time zone, so 14:30:15.250 becomes 00:00:00.000 on the
     * same calendar day.
     */
    public static long startOfDay(long millis){
        Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

}
