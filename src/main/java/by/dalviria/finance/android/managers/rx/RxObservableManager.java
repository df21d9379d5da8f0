/*
 * Emits results of type T for a filter that is an RxFilter subtype.
 */
package by.dalviria.finance.android.managers.rx;

import io.reactivex.Observable;

public interface RxObservableManager<T, F extends RxFilter> {

    Observable<T> getData(F filter);
}
