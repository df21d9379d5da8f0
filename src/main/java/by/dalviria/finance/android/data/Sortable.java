/*
 * Declares getters for a buy value and a sell value.
 */
package by.dalviria.finance.android.data;

public interface Sortable {
    double getBuyValue();

    double getSellValue();
}
