package by.dalviria.finance.android.managers.rx;

import d.d.n;

public interface RxObservableManager<T, F extends RxFilter> {

    /**
     * Loads data of type T for a filter that implements RxFilter.
     */
    n<T> getData(F filter);
}
