/*
 * Callback that receives the data that became selected when a selection changes.
 */
package by.dalviria.finance.android.ui.widget;

public interface OnSelectedChanged<Data> {
    void onSelectedChanged(Data data);
}
