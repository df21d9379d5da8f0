/*
 * Scroll view whose interception of touch events can be switched off. While it is locked, its
 * children keep gestures that it would otherwise take over for scrolling.
 */
package by.dalviria.finance.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    /**
     * The flag is false by default, so a new view intercepts normally until setLocked(true).
     */
    private boolean mIsLocked;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only onInterceptTouchEvent reads this flag; onTouchEvent is not overridden and behaves as in
     * ScrollView.
     */
    public void setLocked(boolean locked) {
        mIsLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While mIsLocked is true this returns false without asking super, so the scroll view
        // never takes touches away from its children.
        return !mIsLocked && super.onInterceptTouchEvent(ev);
    }

}
