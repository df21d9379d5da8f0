/*
 * Shows an editable list of currencies and writes the user's choice back to the database.
 * onViewCreated reads the screen's settings from the arguments and loads currencies from the
 * subclass's getCurrencies, with this fragment as the progress indicator. It then drops ignored
 * codes and installs an EditCurrenciesListAdapter with drag support. The adapter's update callback
 * asks the activity to show Apply and Cancel. Apply stores all currencies and the checked ones
 * through CurrenciesUtils, tells the target fragment and pops the back stack, while Cancel only
 * pops it.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.functional.LogException;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.Predicate;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.widget.ProgressIndicator;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

public abstract class BaseCurrenciesListFragment extends BaseFragment implements ProgressIndicator{
    private View mProgressView;
    private EditCurrenciesListAdapter mEditCurrenciesListAdapter;
    private int mVisibilityMask;
    private String mTrackerCategory;
    private int mOrderOffset;
    /**
     * Apply reads mEditCurrenciesListAdapter, which is set only after loading succeeds. The write
     * runs in the stream before the subscriber, so the target fragment is told and the screen
     * closed only after updateCurrencies returns. A failed write goes to LogException instead, and
     * the screen stays open.
     */
    private final View.OnClickListener mOnApply = (view) -> unSubscribeOnDestroyView(inBackGround(Observable.just(getActivity()).cast(OrmLiteBaseFragmentActivity.class)
            .map(OrmLiteBaseFragmentActivity::getHelper)
            .doOnNext(helper -> CurrenciesUtils.updateCurrencies(helper, mEditCurrenciesListAdapter.getCurrencies(), mEditCurrenciesListAdapter.getCheckedCurrencies(),
                    this.mTrackerCategory, this.mVisibilityMask, this.mOrderOffset, true))
            .map(helper -> getFragmentManager()))
            .subscribe((fragmentManager) -> {
                // Only a target fragment that implements OnDataChangedListener is told; with none,
                // the screen just closes.
                if (getTargetFragment() instanceof OnDataChangedListener) {
                    ((OnDataChangedListener) getTargetFragment()).onDataChanged();
                }
                fragmentManager.popBackStack();
            }, new LogException()));

    private final View.OnClickListener mOnCancel = view -> getFragmentManager().popBackStack();

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_edit_currencies);
    }

    protected int getOrderOffset() {
        return mOrderOffset;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressView = view.findViewById(R.id.progress);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // getArguments() must be set. Missing int keys read as 0 and a missing tracker key as
        // null. These values feed both the adapter and the Apply write.
        mVisibilityMask = getArguments().getInt("visibility_mask");
        mOrderOffset = getArguments().getInt("order_offset");
        mTrackerCategory = getArguments().getString("tracker_info");
        final RecyclerView view1 = (RecyclerView) view.findViewById(R.id.currencies);
        view1.setLayoutManager(layoutManager);

        view1.addItemDecoration(new DividerItemDecoration(getActivity(),
                ((LinearLayoutManager) layoutManager).getOrientation()));

        // With no ignore list nothing is filtered; for example, an ignore list holding "USD" drops
        // the currency whose code is "USD".
        final List<String> ignoreCurrencies = Maybe.<List<String>>ofNullable(getArguments().getStringArrayList("ignore_currencies")).orElse(Collections.<String>emptyList());
        unSubscribeOnDestroyView( withProgress(inBackGround(getCurrencies(mOrderOffset)
                .map(list -> CollectionUtils.filter(list, (Predicate<Currency>) currency -> !ignoreCurrencies.contains(currency.getCode())))
                .map(list -> new EditCurrenciesListAdapter(list, () -> getBaseFragmentActivity().showActions(mOnApply, mOnCancel), true, mVisibilityMask))), this)
            .subscribe(adapter -> {
                mEditCurrenciesListAdapter = adapter;
                view1.setAdapter(mEditCurrenciesListAdapter);

                // Attached only after the adapter exists, since the callback wraps that adapter.
                final ItemTouchHelper itemTouchHelper =
                        new ItemTouchHelper(new ItemTouchHelperCallback(mEditCurrenciesListAdapter));
                itemTouchHelper.attachToRecyclerView(view1);
            }, ((ErrorLogger) HelperLocator.getHelper(ErrorLogger.class))::logException));
    }

    @Override
    public void showProgress() {
        // mProgressView is looked up in onViewCreated, so progress calls must come after it.
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("EditCurrenciesList_");
    }

    /**
     * Subclasses supply the currencies to edit, and the order offset read from the arguments is
     * passed through.
     */
    protected abstract Single<List<Currency>> getCurrencies(int orderOffset);

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_edit_currencies;
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
