/*
 * Null-safe comparison: null sorts before any non-null value, two nulls are equal, and otherwise
 * compareTo decides.
 */
package by.dalviria.finance.android.ui.utils;

public class CompareUtils {

    public static <Data extends Comparable<Data>> int compare(Data left, Data right) {
        if (left == null) {
            return right != null ? -1 : 0;
        }
        if (right == null) {
            return 1;
        }
        return left.compareTo(right);
    }
}
