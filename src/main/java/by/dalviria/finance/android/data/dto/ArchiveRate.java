/*
 * Holds one archived exchange rate and its date; getDate returns that date as epoch milliseconds,
 * not as a Date.
 */
package by.dalviria.finance.android.data.dto;

import java.util.Date;

public class ArchiveRate {
    private final Date mDate;
    private final float mRate;

    public ArchiveRate(Date date, float rate) {
        mDate = date;
        mRate = rate;
    }

    public long getDate() {
        return mDate.getTime();
    }

    public float getRate() {
        return mRate;
    }
}
