/*
 * Lets the swipe-to-refresh spinner serve as a progress indicator, so code holding a
 * ProgressIndicator can show and hide it.
 */
package by.dalviria.shared.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Swipe-to-refresh layout whose spinner serves as a progress indicator.
 */
public class TutSwipeRefreshLayout extends SwipeRefreshLayout implements ProgressIndicator {

    public TutSwipeRefreshLayout(Context context) {
        super(context);
    }

    public TutSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showProgress() {
        // Turns the spinner on from code, without a swipe; it stays on until hideProgress.
        setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        setRefreshing(false);
    }
}
