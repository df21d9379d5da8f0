/*
 * Narrows the platform list adapter so that getItem returns the typed item rather than Object.
 */
package by.dalviria.finance.android.ui.widget;

public interface ListAdapter<Data> extends android.widget.ListAdapter {

    @Override
    Data getItem(int i);

}
