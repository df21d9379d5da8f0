/*
 * Adds an inflated progress panel to a container that the subclass chooses, and shows or hides it
 * through ProgressIndicator. A subclass opts in by returning a positive view id from
 * indicatorContainer. With the default 0 no panel is made, and the progress methods do nothing.
 */
package by.dalviria.finance.android.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import by.dalviria.finance.android.R;
import by.dalviria.shared.widget.ProgressIndicator;

public abstract class ContentLoaderFragment extends BaseFragment implements ProgressIndicator {

    private FrameLayout mLoadingPanel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (indicatorContainer() > 0) {
            View container = view.findViewById(indicatorContainer());
            // The panel is attached only when the found view is a ViewGroup; otherwise it stays
            // null.
            if (container instanceof ViewGroup) {
                mLoadingPanel = (FrameLayout) View.inflate(getActivity(), R.layout.fragment_progress_bar, null);
                ((ViewGroup)container).addView(mLoadingPanel);
            }
        }
    }

    protected int indicatorContainer() {
        return 0;
    }

    @Override
    public void hideProgress() {
        if (mLoadingPanel != null)
            mLoadingPanel.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        if (mLoadingPanel != null)
            mLoadingPanel.setVisibility(View.VISIBLE);
    }
}
