/*
 * Lists the ways currency rates can be sorted, each tying a view id and a display title to the
 * ordering text returned by sortBy, with byId turning a view id back into an option.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.sorting;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.shared.observable.Maybe;

public enum  Sorting {
    BUY_RATE(R.id.buy_rate_sorting_type, R.string.sort_title_buy_rate, "buyRate DESC"),
    SELL_RATE(R.id.sell_rate_sorting_type, R.string.sort_title_sell_rate, "sellRate"),
    DISTANCE(R.id.distance_sorting_type, R.string.sort_title_distance, "distance");

    private final int mId;
    private final String mTitle;
    private final String mSortBy;

    Sorting(int id, int titleId, String sortBy) {
        mId = id;
        // Titles are read once, when the enum is first used, so the app instance must exist by
        // then.
        mTitle = FinanceTutBy.getInstance().getString(titleId);
        mSortBy = sortBy;
    }

    public int getId(){
        return mId;
    }
    public String getTitle() {
        return mTitle;
    }

    public String sortBy() {
        return mSortBy;
    }

    /**
     * A view id that matches no option gives an empty Maybe.
     */
    public static Maybe<Sorting> byId(int id){
        for(Sorting element : Sorting.values()){
            if(element.getId() == id){
                return Maybe.of(element);
            }
        }
        return Maybe.empty();
    }
}
