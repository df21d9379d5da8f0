/*
 * Decides whether data stamped with a millisecond time is still fresh, given a relevance period.
 */
package by.dalviria.finance.android.ui.utils;

import android.text.format.DateUtils;

import by.dalviria.finance.android.core.utils.TimeUtils;

public class SyncUtils {

    /**
     * Ninety days in milliseconds, unlike the default period below, which is in seconds.
     */
    public static final long BANKS_RELEVANCE_PERIOD = 90 * DateUtils.DAY_IN_MILLIS;
    // In seconds
    public static final long DEFAULT_DATA_RELEVANCE_PERIOD = 30 * 60L;

    public static boolean isActual(long dataTimestamp) {
        // The 30-minute default is converted from seconds to milliseconds first.
        return isActual(TimeUtils.secondsToMillis(DEFAULT_DATA_RELEVANCE_PERIOD), dataTimestamp);
    }

    public static boolean isActual(long relevancePeriod, long dataTimestamp) {
        // Both arguments are in milliseconds, and data is fresh while its age is strictly below
        // the period. With a positive period, future timestamps count as fresh.
        return System.currentTimeMillis() - dataTimestamp < relevancePeriod;
    }
}
