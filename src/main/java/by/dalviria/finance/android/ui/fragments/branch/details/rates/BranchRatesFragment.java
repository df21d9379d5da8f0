/*
 * Shows the exchange rates of one bank branch in a list whose rows cannot be selected, with
 * swipe-to-refresh, a footer that triggers a refresh and a label for the last update time. The
 * branch arrives as a serialized Place in the fragment arguments and is read in onAttach. It then
 * feeds both the data manager, which draws on remote and cached sources, and the subtitle. Ads are
 * turned off for this screen.
 */
package by.dalviria.finance.android.ui.fragments.branch.details.rates;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.managers.DataManager;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseListFragment;
import by.dalviria.finance.android.ui.widget.TimeLabelController;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;

import java.util.List;

public class BranchRatesFragment extends BaseListFragment<ExchangeRate, BranchRatesAdapter> {

    /**
     * Set in onAttach from the "place" argument; if that argument is absent it stays null, and
     * createDataManager and getSubTitle then fail when they dereference it.
     */
    private Place mPlace;

    // region gui
    @Override
    protected BranchRatesAdapter createListAdapter(List<ExchangeRate> initialItems) {
        return new BranchRatesAdapter(getActivity(), initialItems);
    }

    @Override
    protected DataManager<List<ExchangeRate>> createDataManager(Activity activity) {
        // The application must be a FinanceTutBy and the activity an OrmLiteBaseFragmentActivity,
        // or these casts throw ClassCastException. Both cache controllers share the same config
        // and database helper, and the Rx API service uses that config as well.
        return
                new BranchRatesManager(mPlace,
                        ((FinanceTutBy) activity.getApplication()).getConfig(),
                        ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
                        new ORMCacheController(((FinanceTutBy) activity.getApplication()).getConfig(),
                                ((OrmLiteBaseFragmentActivity) activity).getHelper()),
                        defaultErrorsHandler(),
                        new RxApiServiceImpl((((FinanceTutBy) activity.getApplication()).getConfig())),
                        new RxSQLiteCacheController(((FinanceTutBy) activity.getApplication()).getConfig(),((OrmLiteBaseFragmentActivity) activity).getHelper()));
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("DetailsDepartmentCurrencyRates_");
    }

    /**
     * Returning false keeps rows from being selectable, which matches onItemSelected doing
     * nothing.
     */
    @Override
    protected boolean areItemsEnabled() {
        return false;
    }

    @Override
    protected void onItemSelected(ExchangeRate input) {
        /* no op */
    }

    @Override
    protected int headerMessageId() {
        return R.id.wifiMessage;
    }

    @Override
    protected int listViewId() {
        return R.id.ratesListView;
    }

    @Override
    protected int indicatorContainer() {
        return R.id.main_content;
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_branch_rates;
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_branch_rates);
    }

    @Override
    public String getSubTitle() {
        // The subtitle is the name() of the branch's bank, so it depends on mPlace being set.
        return mPlace.getBank().name();
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.swipe;
    }
    // endregion

    // region interface

    @Override
    public void onAttach(Activity activity) {
        // mPlace is read before super.onAttach so it is already set if the base class builds the
        // adapter or data manager during attach, since createDataManager passes it straight into
        // BranchRatesManager.
        mPlace = (Place) getArguments().getSerializable("place");
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hands the base class a TimeLabelController bound to updateTimeTextview, where the update
        // time is shown.
        setTimeLabelController(new TimeLabelController((TextView) view.findViewById(R.id.updateTimeTextview)));
        // A tap anywhere on the footer area calls refresh(true).
        view.findViewById(R.id.footer_parent).setOnClickListener(v -> refresh(true));

    }

    @Override
    protected boolean hasAds() {
        return false;
    }

    // endregion
}
