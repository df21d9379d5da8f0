/*
 * Makes a view act as a toggle. Clicks on an area view flip the selected state of a separate
 * checkable view and report the new state to a listener. The overloads differ only in when a click
 * may unselect.
 */
package by.dalviria.finance.android.ui.utils;

import android.view.View;

import by.dalviria.shared.observable.InstanceProvider;
import by.dalviria.shared.widget.CheckableItem;

public class ViewCustomizer {

    public static void makeCheckable(View allAreaView, final View checkableView, boolean checked, final CheckableItem.OnCheckListener listener) {
        // Passes always as true, so every click toggles.
        makeCheckable(allAreaView, checkableView, checked, listener, true);
    }

    public static void makeCheckable(final View allAreaView, final View checkableView, boolean checked, final CheckableItem.OnCheckListener listener, final boolean always) {
        checkableView.setSelected(checked);
        allAreaView.setOnClickListener(v -> {
            boolean select = !checkableView.isSelected();
            // With always false, a click can only select; clicking an already selected view does
            // nothing and the listener is not called.
            if (always || select) {
                checkableView.setSelected(select);
                listener.onCheck(select);
            }
        });
    }

    public static void makeCheckable(final View allAreaView, final View checkableView, boolean checked, final CheckableItem.OnCheckListener listener, final InstanceProvider<Boolean> checkEnabled) {
        checkableView.setSelected(checked);
        allAreaView.setOnClickListener(v -> {
            boolean select = !checkableView.isSelected();
            // Selecting is always allowed, but unselecting happens only when checkEnabled returns
            // true at click time.
            if (select || checkEnabled.getInstance()) {
                checkableView.setSelected(select);
                listener.onCheck(select);
            }
        });
    }
}
