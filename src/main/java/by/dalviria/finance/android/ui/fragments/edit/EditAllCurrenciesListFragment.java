/*
 * Shows every currency in an editable list that the user can tick, search and, when the arguments
 * allow it, reorder by drag. onViewCreated reads the arguments, loads currencies through
 * EditCurrenciesManager, splits them into ticked and unticked parts, sorts each part, and wraps
 * the result in an adapter that show attaches to the RecyclerView. The adapter's change callback
 * asks the activity to show apply and cancel actions. Apply saves the adapter's order and ticked
 * set through CurrenciesUtils.updateCurrencies and then pops the back stack. Cancel pops it
 * without saving. Search text is filtered by the adapter, and its result toggles between the list
 * and the empty view.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.functional.LogException;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.executor.AppExecutors;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.widget.ProgressIndicator;

import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class EditAllCurrenciesListFragment extends BaseFragment implements ProgressIndicator {

    /**
     * Assigned only in show, after loading finishes. mOnApply reads it, and that works because the
     * apply action is requested only by this adapter's own change callback.
     */
    private EditAllCurrenciesListAdapter mEditCurrenciesListAdapter;

    private boolean mItemsMovable;
    /**
     * Bit mask tested against each Currency visibility: a currency counts as ticked when the AND
     * of the two is nonzero.
     */
    private int mVisibilityMask;
    /**
     * Bit position of the 8-bit order slot used for sorting. For example, offset 8 selects bits 8
     * to 15 through 255L << 8 = 0xFF00.
     */
    private int mOrderOffset;

    /**
     * Not read in this class except to be passed unchanged to CurrenciesUtils.updateCurrencies on
     * apply.
     */
    private String mTrackerCategory;

    private SearchView mSearchView;
    private View mEmptyView;

    private View mProgressView;

    /**
     * Casts the host activity to OrmLiteBaseFragmentActivity and saves with its helper. It then
     * maps to the fragment manager so that popBackStack runs only after updateCurrencies returns
     * without throwing; a throw or a failed cast goes to LogException instead. The subscription is
     * disposed together with the view.
     */
    private final View.OnClickListener mOnApply = (view) ->
            unSubscribeOnDestroyView(
                    inBackGround(
                            Observable.just(getActivity())
                            .cast(OrmLiteBaseFragmentActivity.class)
                            .map(OrmLiteBaseFragmentActivity::getHelper)
                            .doOnNext((helper) -> CurrenciesUtils.updateCurrencies(
                                    helper,
                                            mEditCurrenciesListAdapter.getCurrencies(),
                                            mEditCurrenciesListAdapter.getCheckedCurrencies(),
                                            mTrackerCategory, mVisibilityMask, mOrderOffset, mItemsMovable
                            ))
                            .map((helper) -> getFragmentManager())
                    ).subscribe(FragmentManager::popBackStack, new LogException())
            );

    /**
     * Leaves the screen without calling updateCurrencies, so ticks and moves made in the adapter
     * are not written.
     */
    private final View.OnClickListener mOnCancel = (v) -> getFragmentManager().popBackStack();

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_edit_currencies);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //create and assign layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        // getArguments() must not be null. Keys that are missing read back as false, 0 or null,
        // following Bundle defaults.
        mItemsMovable = getArguments().getBoolean("movable_items");
        mVisibilityMask = getArguments().getInt("visibility_mask");
        mOrderOffset = getArguments().getInt("order_offset");
        mTrackerCategory = getArguments().getString("tracker_info");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.currencies);
        recyclerView.setLayoutManager(linearLayoutManager);

        mEmptyView = view.findViewById(R.id.empty_view);
        mProgressView = view.findViewById(R.id.progress);
        mSearchView = (SearchView) view.findViewById(R.id.search_currencies);

        FinanceTutBy app = (FinanceTutBy) FinanceTutBy.getInstance();
        DatabaseHelper databaseHelper = app.getDatabaseHelper();
        // The filter selects the all-currencies query with status 0 and a 7-day relevance period
        // (604800000 ms). The manager refetches from the network only when the
        // "all_currencies_update_time" stamp is older than that. Ids in the "ignore_currencies"
        // list are left out of the query.
        EditCurrenciesFilter filter = new EditCurrenciesFilter(
                true,
                mVisibilityMask,
                mOrderOffset,
                0,
                TimeUnit.DAYS.toMillis(7),
                "all_currencies_update_time",
                getArguments().getStringArrayList("ignore_currencies")
        );
        // withProgress takes this fragment as its ProgressIndicator. The sorted list becomes an
        // adapter, which is handed to show; any error is sent to ErrorLogger.
        unSubscribeOnDestroyView(
                withProgress(
                        inBackGround(
                                new EditCurrenciesManager(
                                        app.getRemoteFacade(),
                                        databaseHelper,
                                        new RxApiServiceImpl(((FinanceTutBy) getActivity().getApplication()).getConfig()),
                                        new RxSQLiteCacheController(
                                                ((FinanceTutBy) getActivity().getApplication()).getConfig(),
                                                ((OrmLiteBaseFragmentActivity) getActivity()).getHelper()
                                        )
                                ).getData(filter).map((currencies) -> {
                                    // bound is the index of the first currency that has no bit of
                                    // the mask set, or the list size if there is none. The query
                                    // orders ticked currencies first, so [0, bound) holds the
                                    // ticked ones. For example, ticked, ticked, unticked gives a
                                    // bound of 2.
                                    int bound = CollectionUtils.indexOfFirst(
                                            currencies,
                                            (c) -> (c.getVisibility() & mVisibilityMask) == 0
                                    ).orElse(currencies.size());
                                    // subList returns views, so both sorts reorder the original
                                    // list in place. Ticked currencies are compared by order slot
                                    // only.
                                    Collections.sort(
                                            currencies.subList(0, bound),
                                            (c1, c2) -> compareSelectedCurrencies(c1, c2)
                                    );
                                    // Unticked currencies are sorted by status first and then by
                                    // order slot, so the second sort never moves an item across
                                    // bound.
                                    Collections.sort(
                                            currencies.subList(bound, currencies.size()),
                                            (c1, c2) -> compareCurrencies(c1, c2)
                                    );
                                    return currencies;
                                }).map((currencies) ->
                                        new EditAllCurrenciesListAdapter(
                                                () -> getBaseFragmentActivity()
                                                        .showActions(mOnApply, mOnCancel),
                                                mVisibilityMask,
                                                currencies, () -> {
                                            // Given to the adapter as a callback that empties the
                                            // search box without submitting the query and removes
                                            // its focus.
                                            mSearchView.setQuery("", false);
                                            mSearchView.clearFocus();
                                        }, mItemsMovable
                                        )
                                )
                        ), this
                ).subscribe(
                        (adapter) -> show(recyclerView, adapter),
                        ((ErrorLogger) HelperLocator.getHelper(ErrorLogger.class))::logException
                )
        );
    }

    private void show(RecyclerView recyclerView, EditAllCurrenciesListAdapter adapter) {
        // Hides the progress view that withProgress showed for the load.
        hideProgress();

        mEditCurrenciesListAdapter = adapter;
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                getActivity(), ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation()
        ) {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves outRect untouched for positions the adapter marks as having a hidden
                // divider, so those rows get no divider gap. The cast assumes the adapter set a
                // few lines below.
                if (!((EditAllCurrenciesListAdapter) parent.getAdapter())
                        .isHidedItemDivider(parent.getChildAdapterPosition(view))) {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }

        };
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fin_list_divider));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(mEditCurrenciesListAdapter);

        // Drag support is attached only when the "movable_items" argument was true.
        if (mItemsMovable) {
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(
                    new ItemTouchHelperCallback(mEditCurrenciesListAdapter) {
                        @Override
                        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                            // A dragged row may drop only onto holders that implement Movable.
                            return target instanceof ItemTouchHelperCallback.Movable;
                        }
                    }
            );
            mItemTouchHelper.attachToRecyclerView(recyclerView);
        }

        // queryTextChanges emits the current query on subscription, so filtering runs once
        // straight away. Each change goes to the adapter's filtering on the IO executor, and
        // results come back on the main thread. Subscription stays on the main thread because
        // RxBinding must subscribe to the view there.
        unSubscribeOnDestroyView(
                withProgress(
                        RxSearchView.queryTextChanges(mSearchView)
                                .observeOn(Schedulers.from(AppExecutors.ioExecutor))
                                .flatMap(mEditCurrenciesListAdapter::filtering)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(AndroidSchedulers.mainThread()),
                        this
                ).subscribe(
                        (state) -> {
                            hideProgress();
                            mEditCurrenciesListAdapter.notifyDataSetChanged();
                            // EMPTY shows the empty view and FILLED shows the list. Any other
                            // state only refreshes the adapter and leaves visibility as it was.
                            if (state == EditAllCurrenciesListAdapter.StateContent.EMPTY) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else if (state == EditAllCurrenciesListAdapter.StateContent.FILLED) {
                                mEmptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }, ((ErrorLogger) HelperLocator.getHelper(ErrorLogger.class))::logException
                )
        );
    }

    /**
     * Compares only the 8-bit slot of order at mOrderOffset and ignores all other bits. For
     * example, with offset 8, orders 0x0305 and 0x0201 mask to 0x0300 and 0x0200, so the second
     * sorts first.
     */
    private int compareSelectedCurrencies(Currency c1, Currency c2) {
        long first = c1.getOrder() & (255L << mOrderOffset);
        long second = c2.getOrder() & (255L << mOrderOffset);
        return Long.compare(first, second);
    }

    private int compareCurrencies(Currency c1, Currency c2) {
        // Lower status sorts first, and equal status falls back to the order slot.
        int result = c1.getStatus() - c2.getStatus();
        return (result == 0) ? compareSelectedCurrencies(c1, c2) : result;
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("EditCurrenciesList_");
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_edit_all_currencies;
    }

    @Override
    public void showProgress() {
        // Both progress methods need onViewCreated to have found the R.id.progress view first.
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressView.setVisibility(View.GONE);
    }
}
