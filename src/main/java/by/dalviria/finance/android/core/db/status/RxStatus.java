/*
 * Two outcomes, SUCCESS and ERROR, for reporting whether an operation worked.
 */
package by.dalviria.finance.android.core.db.status;

@SuppressWarnings("WeakerAccess")
public enum RxStatus {

    SUCCESS,
    ERROR
}
