/*
 * A single yes-or-no query, hasActualData; each implementation defines its criterion.
 */
package by.dalviria.finance.android.functional;

public interface ActualityChecker {

    boolean hasActualData();

}
