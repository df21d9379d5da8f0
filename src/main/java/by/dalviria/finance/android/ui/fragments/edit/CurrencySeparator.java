/*
 * Maps a currency status to the header shown above that status group in the currency list, with
 * EMPTY standing for any other status.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;

enum CurrencySeparator {
    NB_OFFICIAL_CURRENCY(R.string.title_popular_currencies, 1),
    OTHER_OFFICIAL_CURRENCY(R.string.title_official_currencies, 2),
    NOT_OFFICIAL_CURRENCY(R.string.title_not_official_currencies, 3),
    EMPTY(0, -1);

    private final int mTitleRes;
    private final int mCurrencyStatus;

    CurrencySeparator(int titleRes, int currencyStatus) {
        mTitleRes = titleRes;
        mCurrencyStatus = currencyStatus;
    }

    public int currencyStatus() {
        return mCurrencyStatus;
    }

    public String title(){
        // EMPTY has title resource 0, so it gets "" without a lookup.
        if(mTitleRes > 0){
            return FinanceTutBy.getInstance().getString(mTitleRes);
        } else {
            return "";
        }
    }

    /**
     * Statuses 1 to 3 give their separators; any other value, such as 0 or 4, gives EMPTY.
     */
    public static CurrencySeparator getByCurrencyStatus(int status){
        if(status == 1){
            return NB_OFFICIAL_CURRENCY;
        } else if(status == 2){
            return OTHER_OFFICIAL_CURRENCY;
        } else if(status == 3){
            return NOT_OFFICIAL_CURRENCY;
        } return EMPTY;
    }
}
