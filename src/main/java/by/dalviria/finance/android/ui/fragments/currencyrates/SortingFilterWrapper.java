/*
 * Wraps any Sqlable filter and appends an ORDER BY clause taken from a Sorting: wrapped SQL "x"
 * with sortBy "y" gives "x ORDER BY y".
 */
package by.dalviria.finance.android.ui.fragments.currencyrates;

import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.ui.fragments.currencyrates.sorting.Sorting;

import java.util.Locale;

public class SortingFilterWrapper<WrappedFilter extends Sqlable> implements Sqlable {

    private final WrappedFilter mWrappedFilter;
    private final Sorting mSorting;

    public SortingFilterWrapper(WrappedFilter wrappedFilter, Sorting sorting) {
        mWrappedFilter = wrappedFilter;
        mSorting = sorting;
    }

    /**
     * Returns a new wrapper around the same filter and leaves this one unchanged.
     */
    public SortingFilterWrapper<WrappedFilter> withSorting(Sorting sorting) {
        return new SortingFilterWrapper<>(mWrappedFilter, sorting);
    }

    @Override
    public String toSql() {
        return String.format(Locale.getDefault(), "%1$s ORDER BY %2$s", mWrappedFilter.toSql(), mSorting.sortBy());
    }

}
