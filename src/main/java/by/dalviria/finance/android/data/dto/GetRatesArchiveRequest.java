/*
 * Immutable request that pairs one currency with the date ranges to fetch archive rates for; in
 * each Pair the first date is the start and the second is the end. The list is kept exactly as
 * passed in.
 */
package by.dalviria.finance.android.data.dto;

import android.support.v4.util.Pair;

import by.dalviria.finance.android.orm.entities.Currency;

import java.util.Date;
import java.util.List;

public class GetRatesArchiveRequest {
    private final Currency mCurrency;
    private final List<Pair<Date, Date>> mDates;

    //dates from and to
    public GetRatesArchiveRequest(Currency currency, List<Pair<Date, Date>> dates) {
        mCurrency = currency;
        mDates = dates;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public List<Pair<Date, Date>> getDates() {
        return mDates;
    }
}
