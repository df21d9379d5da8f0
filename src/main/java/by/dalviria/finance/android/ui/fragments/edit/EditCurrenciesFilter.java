/*
 * Holds, in final fields, the query parameters that EditAllCurrenciesListFragment builds and
 * EditCurrenciesManager reads. The manager uses them to decide whether to refresh from the network
 * and how to query and order the local currency table.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import by.dalviria.finance.android.managers.rx.RxFilter;

import java.util.List;

class EditCurrenciesFilter implements RxFilter {

    /**
     * True selects ordering by visibility only, with no status condition. False adds a status
     * filter and ordering by order slot.
     */
    private final boolean mIsAllCurrencies;
    private final int mCurrentVisibility;
    private final int mCurrentOffset;
    /**
     * Read by the manager only when mIsAllCurrencies is false.
     */
    private final int mCurrenciesStatus;
    /**
     * Milliseconds the stamp stored under mSyncKey may age before the manager refetches.
     */
    private final long mRelevancePeriod;

    /**
     * Config key under which ConfigUpdater keeps the time of the last refresh.
     */
    private final String mSyncKey;

    /**
     * Ids excluded by a notIn condition on _id in every query.
     */
    private final List<String> mIgnoreCurrencies;

    EditCurrenciesFilter(boolean isAllCurrencies, int currentVisibility, int currentOffset, int currenciesStatus, long relevancePeriod, String syncKey, List<String> ignoreCurrencies) {
        mIsAllCurrencies = isAllCurrencies;
        mCurrentVisibility = currentVisibility;
        mCurrentOffset = currentOffset;
        mCurrenciesStatus = currenciesStatus;
        mRelevancePeriod = relevancePeriod;
        mSyncKey = syncKey;
        mIgnoreCurrencies = ignoreCurrencies;
    }

    boolean isAllCurrencies() {
        return mIsAllCurrencies;
    }

    int getCurrenciesStatus() {
        return mCurrenciesStatus;
    }

    long getRelevancePeriod() {
        return mRelevancePeriod;
    }

    int getCurrentVisibility() {
        return mCurrentVisibility;
    }

    public int getCurrentOffset() {
        return mCurrentOffset;
    }

    String getSyncKey() {
        return mSyncKey;
    }

    List<String> getIgnoreCurrencies() {
        return mIgnoreCurrencies;
    }

}
