/*
 * Screen that lists best cross rates. It gives the base list classes their layout, list, swipe and
 * banner ids, adds a time label and a tap-to-refresh footer, and builds the adapter and the data
 * manager. Selecting a row opens the banks screen for that currency pair.
 */
package by.dalviria.finance.android.ui.fragments.bestcrossrates;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.managers.DataManager;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseListFragment;
import by.dalviria.finance.android.ui.widget.TimeLabelController;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;

import java.util.List;

public class BestCrossRatesFragment extends BaseListFragment<BestCrossRates, BestCrossRatesAdapter> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once the label controller is set, the base's updateTime calls reach this label; before
        // that they do nothing.
        TimeLabelController timeLabelController = new TimeLabelController((TextView) view.findViewById(R.id.updateTimeTextview));
        setTimeLabelController(timeLabelController);
        // A tap on the footer triggers the same manual refresh as a swipe.
        view.findViewById(R.id.footer_parent).setOnClickListener(view1 -> refresh(true));
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_conversion_rates);
    }

    @Override
    protected BestCrossRatesAdapter createListAdapter(List<BestCrossRates> bestCrossRates) {
        return new BestCrossRatesAdapter(getActivity(), bestCrossRates);
    }

    @Override
    protected DataManager<List<BestCrossRates>> createDataManager(Activity activity) {
        // Expects the host activity to be an OrmLiteBaseFragmentActivity and its application to be
        // FinanceTutBy, otherwise the casts throw ClassCastException. The same config and ORM
        // helper go to both cache controllers, and errors go to the base handler that hides
        // progress.
        OrmLiteBaseFragmentActivity ormActivity = ((OrmLiteBaseFragmentActivity) activity);
        return new BestCrossRatesManager(((FinanceTutBy) activity.getApplication()).getConfig(),
                ((FinanceTutBy) activity.getApplication()).getRemoteFacade(),
                new ORMCacheController(((FinanceTutBy) activity.getApplication()).getConfig(),
                        ormActivity.getHelper()), defaultErrorsHandler(), new RxApiServiceImpl(((FinanceTutBy) activity.getApplication()).getConfig()),
                new RxSQLiteCacheController(((FinanceTutBy) activity.getApplication()).getConfig(), ormActivity.getHelper()));
    }

    @Override
    protected void onItemSelected(BestCrossRates bestCrossRates) {
        getNavigationController().showBanksCrossRatesScreen(bestCrossRates);
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("BestCrossRates_");
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_best_crossrates;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        // A nonzero id here turns on swipe-to-refresh in the base fragment.
        return R.id.swipe;
    }

    @Override
    protected int headerMessageId() {
        // A nonzero id here turns on the banner that the base fragment shows on unknown-host
        // errors.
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

}
