/*
 * Callback that receives the typed item on which a click was made.
 */
package by.dalviria.finance.android.ui.widget;

public interface OnItemClickedListener<Item> {
    void onItemClicked(Item item);
}
