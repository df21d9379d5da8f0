/*
 * Immutable wrapper around the list of currency status entities in one response; the getter
 * returns the list reference it received.
 */
package by.dalviria.finance.android.data.response;

import by.dalviria.finance.android.orm.entities.CurrenciesStatus;

import java.util.List;

public class CurrenciesStatusResponse {
    private final List<CurrenciesStatus> mCurrenciesStatuses;

    public CurrenciesStatusResponse(List<CurrenciesStatus> currenciesStatuses) {
        mCurrenciesStatuses = currenciesStatuses;
    }

    public List<CurrenciesStatus> getCurrenciesStatuses() {
        return mCurrenciesStatuses;
    }
}
