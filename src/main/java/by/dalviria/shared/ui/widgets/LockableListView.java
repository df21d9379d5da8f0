/*
 * A ListView whose scrolling can be turned off at runtime through setLocked.
 */
package by.dalviria.shared.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class LockableListView extends ListView {
    private boolean locked;

    public LockableListView(Context context) {
        super(context);
    }

    public LockableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While locked, a move event returns true without reaching super, so the list never
        // scrolls. Down and up events still pass through, so item taps keep working.
        return (locked && ev.getAction() == MotionEvent.ACTION_MOVE)
                || super.dispatchTouchEvent(ev);
    }
}
