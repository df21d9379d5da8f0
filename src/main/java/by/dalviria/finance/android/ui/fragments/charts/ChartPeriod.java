/*
 * Lists the chart periods, each with a numeric id, a title string resource and a length in days.
 * CUSTOM has 0 for both its title and its days.
 */
package by.dalviria.finance.android.ui.fragments.charts;

import by.dalviria.finance.android.R;

public enum ChartPeriod {
    WEEK(0, R.string.week, Config.WEEK_DURATION),
    MONTH(1, R.string.month, Config.MONTH_DURATION),
    QUARTER(2, R.string.quarter, Config.QUARTER_DURATION),
    YEAR(3, R.string.year, Config.YEAR_DURATION),
    CUSTOM(4, 0, 0);

    private final int mId;
    private final int mTitle;
    private final int mDays;

    ChartPeriod(int id, int title, int days) {
        mId = id;
        mTitle = title;
        mDays = days;
    }

    public int getId() {
        return mId;
    }

    public int getTitle() {
        return mTitle;
    }

    public int getDays() {
        return mDays;
    }

    /**
     * The day counts sit in a nested class because the enum constants, which come first, cannot
     * refer to the enum's own static fields without an illegal forward reference.
     */
    private static final class Config {
        private static final int YEAR_DURATION = 366;
        private static final int QUARTER_DURATION = 93;
        private static final int MONTH_DURATION = 31;
        private static final int WEEK_DURATION = 7;
    }

}
