/*
 * Time constants and conversions: the local offset from UTC computed at class load, the start of a
 * day in the fixed GMT+3 zone, and scaling seconds to milliseconds.
 */
package by.dalviria.finance.android.core.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    private static final int MILLIS_IN_SECOND = 1000;

    /**
     * Set once when the class loads, so it keeps the offset in force at that moment even if the
     * zone or daylight saving changes later.
     */
    public static final long TIME_ZONE_OFFSET;

    public static final long MILLIS_IN_DAY = TimeUnit.DAYS.toMillis(1);

    static {
        final TimeZone localTimeZone = TimeZone.getDefault();
        final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        final long millis = System.currentTimeMillis();
        final long utcMillis = utcTimeZone.getOffset(millis);
        final long localMillis = localTimeZone.getOffset(millis);
        long offset;
        // The UTC zone's offset is 0, so this branch applies and the result equals the local
        // offset. With GMT+3, (0 + -10800000) * -1 = 10800000 ms; with GMT-5, (0 + 18000000) * -1
        // = -18000000 ms.
        if (utcMillis >= 0) {
            offset = (utcMillis + (localMillis > 0 ? localMillis * -1 : Math.abs(localMillis))) * -1;
        } else {
            offset = (localMillis <= 0 ? Math.abs(localMillis) * -1 : localMillis) + Math.abs(utcMillis);
        }
        TIME_ZONE_OFFSET = offset;
    }

    /**
     * sets date to GMT+3 (by) and returns midnight of that day
     *
     * @param date any date
     * @return same date with 00:00
     */
    public static Date getDayStart(Date date) {
        // Midnight is taken in GMT+3 whatever the device zone, so the returned instant is 21:00
        // UTC of the previous calendar day.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static long secondsToMillis(long timestamp) {
        return timestamp * MILLIS_IN_SECOND;
    }

}
