/*
 * Text view whose selection menu offers no cut action. A copy is reported to the analytics tracker
 * before the normal copy runs.
 */
package by.dalviria.finance.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;

import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.widget.TutTextView;

public class SelectableTextView extends TutTextView {

    public SelectableTextView(Context context) {
        super(context);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        // The cut entry is hidden after the base menu is built; the null check covers menus that
        // have no cut entry.
        MenuItem item = menu.findItem(android.R.id.cut);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true reports cut as handled without calling super, so a cut request from any
        // source leaves the text unchanged.
        if (id == android.R.id.cut) {
            return true;
        } else if (id == android.R.id.copy) {
            // The event is sent first, then super performs the copy, and its result is returned as
            // usual.
            HelperLocator.getHelper(Tracker.class).trackEvent(Maybe.empty(), new TrackingEvent("\u0441onverter", "copy"));
        }
        return super.onTextContextMenuItem(id);
    }
}
