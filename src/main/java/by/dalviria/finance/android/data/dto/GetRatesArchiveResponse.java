/*
 * Wraps the list of rate archives that answers an archive request and returns that same list.
 */
package by.dalviria.finance.android.data.dto;

import java.util.List;

public class GetRatesArchiveResponse {
    private final List<RatesArchive> mRates;

    public GetRatesArchiveResponse(List<RatesArchive> rates) {
        mRates = rates;
    }

    public List<RatesArchive> getRates() {
        return mRates;
    }
}
