/*
 * Marker type that bounds the filter parameter of RxObservableManager.
 */
package by.dalviria.finance.android.managers.rx;

public interface RxFilter {
}
