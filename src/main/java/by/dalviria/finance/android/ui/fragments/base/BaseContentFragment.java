/*
 * Binds a ListView to a subclass adapter wrapped in an ad-mixing adapter, and adds
 * swipe-to-refresh, an optional footer, an empty view, a dismissible hint header and a delayed
 * header banner for unknown-host errors. onViewCreated must run before setAdapter, because it
 * looks up the list, the swipe layout and the banner by the ids that subclasses supply. setAdapter
 * hides the list, then posts the adapter swap and the scroll restore to the list's message queue.
 * The scroll position is saved to and read from SharedPreferences through the parent's state
 * hooks, and the mPosition/mOffset pair carries it into the posted block.
 */
package by.dalviria.finance.android.ui.fragments.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import by.dalviria.ads.list.AdMixAdapter;
import by.dalviria.ads.list.AdPlacement;
import by.dalviria.ads.source.AdSource;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ads.YandexAdProvider;
import by.dalviria.finance.android.ads.YandexAdsConfig;
import by.dalviria.finance.android.data.Hint;
import by.dalviria.finance.android.ui.fragments.ContentLoaderFragment;
import by.dalviria.finance.android.ui.widget.TimeLabelController;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

import com.yandex.mobile.ads.AdSize;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseContentFragment<Adapter extends ListAdapter> extends ContentLoaderFragment {

    /**
     * Delays in milliseconds for postDelayed: the header message appears 500 ms after an
     * unknown-host error and disappears 4000 ms after the latest hideHeaderMessage call.
     */
    private static final int INITIAL_DELAY = 500;
    private static final int SHOW_DELAY = 4000;
    private static final String KEY_LIST_VIEW_POSITION = "position.key";
    private static final String KEY_LIST_VIEW_OFFSET = "offset.key";

    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mFooter;
    private TextView mHeaderMessage;
    private View mHintView;

    private int mPosition;
    private int mOffset;
    /**
     * True from the moment an unknown-host error schedules the banner until the hide runner runs
     * on a visible fragment; while it is true, further errors schedule nothing.
     */
    private AtomicBoolean mIsAnimationProcessing = new AtomicBoolean(false);
    /**
     * Both runners run later from the banner view's message queue, so each one touches the view
     * only if the fragment is still visible at that point.
     */
    private Runnable mHideHeaderMessageRunner = new Runnable() {
        @Override
        public void run() {
            if (isVisible()) {
                mHeaderMessage.setVisibility(View.GONE);
                mIsAnimationProcessing.set(false);
            }
        }
    };
    private Runnable mShowHeaderMessageRunner = new Runnable() {
        @Override
        public void run() {
            if (isVisible()) {
                mHeaderMessage.setVisibility(View.VISIBLE);
            }
        }
    };

    private TimeLabelController mTimeLabelController;
    private View mEmptyView;
    /**
     * Both error receivers stop the progress indicators, including the swipe spinner, through
     * hideProgress.
     */
    private Receiver<Throwable> mDefaultErrorsHandler = onVisible(e -> hideProgress());
    private Receiver<Exception> mUnknownHostErrorsHandler = onVisible(new Receiver<Exception>() {
        @Override
        public void receive(Exception e) {
            hideProgress();
            if (mHeaderMessage != null) {
                // getAndSet claims the flag atomically, so when three errors arrive in a row only
                // the first posts the show runner.
                if (!mIsAnimationProcessing.getAndSet(true)) {
                    mHeaderMessage.postDelayed(mShowHeaderMessageRunner, INITIAL_DELAY);
                }
            }
        }
    });

    protected abstract int listViewId();

    protected int getSwipeRefreshLayoutId() {
        return 0;
    }

    protected abstract void refresh(boolean isManually);

    protected abstract void onItemClick(int position);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(listViewId());
        mEmptyView = view.findViewById(emptyView());
        // An id of 0, the default, means there is no swipe layout and mSwipeRefreshLayout stays
        // null; hideProgress checks for that, while disableOverScrollRefresh needs the layout to
        // be set.
        if (getSwipeRefreshLayoutId() > 0) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(getSwipeRefreshLayoutId());
            mSwipeRefreshLayout.setOnRefreshListener(() -> refresh(true));
        }
        // With the default id 0, mHeaderMessage stays null, which turns off both the unknown-host
        // banner and hideHeaderMessage.
        if (headerMessageId() > 0) {
            mHeaderMessage = (TextView) view.findViewById(headerMessageId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView.setOnItemClickListener(null);
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Can be called again after a refresh: the footer is created only once and added only while
     * the list has no footer, so it is never duplicated.
     */
    protected void setAdapter(Adapter adapter) {
        if (mFooter == null) {
            mFooter = createFooterView(mListView);
        }
        if (mFooter != null && mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooter);
        }
        // The empty view is installed only when the subclass supplies its id and opts in through
        // showEmptyView; otherwise the hint header is tried.
        if (adapter.isEmpty() && mEmptyView != null && showEmptyView()) {
            TextView message = (TextView) mEmptyView.findViewById(R.id.banks_closed_message);
            message.setText(String.format(getString(R.string.all_banks_closed), getConfig().getCity().getName()));
            mListView.setEmptyView(mEmptyView);
        } else if (hint().isPresent()) {
            showHintIfNeed();
        }
        // The list is made visible only inside the posted block, after the ad-mixing adapter is
        // set and the scroll position restored; if the fragment is no longer visible by then, the
        // list stays invisible.
        mListView.setVisibility(View.INVISIBLE);
        mListView.post(() -> {
            if (isVisible()) {
                AdMixAdapter listAdapter = new AdMixAdapter<>(getActivity(), adapter, createAdsPositioner(),
                        createAdProvider());
                mListView.setAdapter(listAdapter);
                mListView.setSelectionFromTop(mPosition, mOffset);
                // With the default reset, a restored position is applied once, and a later
                // setAdapter call starts at the top; subclasses that return false keep restoring
                // the same row each time.
                if (resetStateOnRestore()) {
                    mPosition = 0;
                    mOffset = 0;
                }
                if (areItemsEnabled()) {
                    // The click position counts header rows. The header count is subtracted, then
                    // it goes through the ad mixer's toWrappedPosition.
                    mListView.setOnItemClickListener((adapterView, v, position, id) ->
                            onItemClick(listAdapter.toWrappedPosition(position - mListView.getHeaderViewsCount())));
                } else {
                    mListView.setOnItemClickListener(null);
                }
                mListView.setVisibility(View.VISIBLE);
            }
        });
    }

    // Ads go at position 3 and then after every 21 items.
    private AdPlacement createAdsPositioner() {
        return new AdPlacement() {
            @Override
            public boolean isAdPosition(int position) {
                // Example: position 3 gives index 0 and position 24 gives index 21, so both are
                // ads; position 10 gives index 7, so it is not.
                final int index = position - 3;
                return index >= 0 && (index == 0 || index % 21 == 0);
            }

            @Override
            public int getAdsCount(int count) {
                // Example: 50 items give (47 / 21) + 1 = 3 ads; fewer than 3 items, or hasAds
                // returning false, give none.
                return hasAds() && count >= 3 ? ((count - 3) / 21) + 1 : 0;
            }
        };
    }

    private AdSource createAdProvider() {
        return new YandexAdProvider(getContext(), "YOUR_AD_UNIT_ID", AdSize.BANNER_300x250,
                YandexAdsConfig.getRatesListInnerBannerParameters());
    }

    protected void updateTime(long updateTime) {
        if (mTimeLabelController != null) {
            mTimeLabelController.updateTime(updateTime);
        }
    }

    protected int emptyView() {
        return -1;
    }

    protected boolean showEmptyView() {
        return false;
    }

    protected void hideHeaderMessage() {
        // Acts only once the banner has been scheduled. Removing the pending hide first means each
        // call restarts the 4000 ms countdown instead of stacking hides.
        if (mHeaderMessage != null && mIsAnimationProcessing.get()) {
            mHeaderMessage.removeCallbacks(mHideHeaderMessageRunner);
            mHeaderMessage.postDelayed(mHideHeaderMessageRunner, SHOW_DELAY);
        }
    }

    protected void setTimeLabelController(TimeLabelController timeLabelController) {
        mTimeLabelController = timeLabelController;
    }

    protected Receiver<Throwable> defaultErrorsHandler() {
        return mDefaultErrorsHandler;
    }

    protected Receiver<Exception> unknownHostHandler() {
        return mUnknownHostErrorsHandler;
    }

    protected void disableOverScrollRefresh() {
        mSwipeRefreshLayout.setEnabled(false);
    }

    protected Maybe<Hint> hint() {
        return Maybe.empty();
    }

    /**
     * The hint view is inflated and bound once and then reused; it is added back as a
     * non-selectable header only when it has no parent, as happens after closeHint removes it.
     */
    private void showHintIfNeed() {
        if (mHintView == null) {
            Hint hint = hint().get();
            mHintView = View.inflate(mListView.getContext(), hint.mLayoutResource(), null);
            ((TextView) mHintView.findViewById(R.id.hint_msg)).setText(hint.getHintMessageResource());
            mHintView.findViewById(R.id.hint_close).setOnClickListener(view -> closeHint(hint));
            mListView.addHeaderView(mHintView, null, false);
        } else {
            if (mHintView.getParent() == null) {
                mListView.addHeaderView(mHintView, null, false);
            }
        }
    }

    private void closeHint(Hint hint) {
        // Closing removes the header and records the hint as read in the config; whether it
        // appears again depends on what hint returns on the next setAdapter call.
        mListView.removeHeaderView(mHintView);
        getConfig().markAsRead(hint);
    }

    @Override
    protected boolean storesState() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(SharedPreferences.Editor editor) {
        super.onSaveInstanceState(editor);
        View v = mListView.getChildAt(0);
        // The offset is the first visible child's top measured from the padding, and it is
        // negative when that row is partly scrolled off: a top of -30 with padding 0 saves -30,
        // and setSelectionFromTop(position, -30) later restores the same partial row. An empty
        // list saves 0.
        int offset = (v == null) ? 0 : v.getTop() - mListView.getPaddingTop();
        int position = mListView.getFirstVisiblePosition();
        editor.putInt(KEY_LIST_VIEW_POSITION, position);
        editor.putInt(KEY_LIST_VIEW_OFFSET, offset);
    }

    @Override
    protected void onRestoreInstanceState(SharedPreferences preferences) {
        super.onRestoreInstanceState(preferences);
        // Missing keys default to 0, the top of the list; the values are applied on the next
        // setAdapter call.
        mPosition = preferences.getInt(KEY_LIST_VIEW_POSITION, 0);
        mOffset = preferences.getInt(KEY_LIST_VIEW_OFFSET, 0);
    }

    protected View createFooterView(ListView parent) {
        return null;
    }

    protected int headerMessageId() {
        return 0;
    }

    protected boolean resetStateOnRestore() {
        return true;
    }

    protected boolean areItemsEnabled() {
        return true;
    }

    protected boolean hasAds() {
        return true;
    }

}
