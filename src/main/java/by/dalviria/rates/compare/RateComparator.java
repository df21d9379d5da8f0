package by.dalviria.rates.compare;

import by.dalviria.rates.model.RateValue;

public class RateComparator {

    /**
     * Both dates must be non-null.
     */
    public static boolean isPreferredRate(RateValue first, RateValue second) {
        return isPreferredValue(first.getValue(), first.getDate().getTime(), second.getValue(), second.getDate().getTime());
    }

    // True when the first value is zero, or the second one is newer and has the same value.
    public static boolean isPreferredValue(double first, long firstTime,
                                           double second, long secondTime) {
        // Double.compare treats -0.0 as different from 0, so -0.0 doesn't count as zero.
        return Double.compare(0, first) == 0 || (secondTime > firstTime && Double.compare(second, first) == 0);
    }
}
