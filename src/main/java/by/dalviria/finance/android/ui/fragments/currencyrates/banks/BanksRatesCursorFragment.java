/*
 * Shows the best currency rates across banks for one currency, taken from the arguments under
 * "currency". It plugs into the generic rates fragment by supplying a data manager that fetches
 * remote rates and caches them in SQLite, an SQL query that reads them back for the configured
 * city, the row adapter and an extractor of Bank objects. The sell and buy column headers drive
 * sorting: a tap calls updateOrder, and switchOrder marks the chosen header as selected. Tapping a
 * bank opens that bank's branches screen with the same currency and the current sorting.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.banks;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.db.SQLiteQueries;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.data.Hint;
import by.dalviria.finance.android.db.SQLiteCacheController;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.db.extractors.BankExtractor;
import by.dalviria.finance.android.db.extractors.Extractor;
import by.dalviria.finance.android.managers.CursorManager;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.currencyrates.CurrencyRatesCursorFragment;
import by.dalviria.finance.android.ui.fragments.currencyrates.sorting.Sorting;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.shared.observable.Maybe;

import java.util.Collections;

public class BanksRatesCursorFragment extends CurrencyRatesCursorFragment<Bank, BanksRatesCursorAdapter> {

    private Currency mCurrency;

    private View mSellRateHeader;
    private View mBuyRateHeader;

    @Override
    public void onAttach(Activity activity) {
        // mCurrency is read before the superclass attach runs, so it is already set for
        // createDataManager, query and getTitle whenever the base class calls them.
        mCurrency = (Currency) getArguments().getSerializable("currency");

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        mSellRateHeader = result.findViewById(R.id.sellRateHeader);
        // Header taps only ask for a new order through updateOrder; the selected state of the
        // headers is set in switchOrder, not here.
        mSellRateHeader.setOnClickListener(view -> updateOrder(Sorting.SELL_RATE));

        mBuyRateHeader = result.findViewById(R.id.buyRateHeader);
        mBuyRateHeader.setOnClickListener(view -> updateOrder(Sorting.BUY_RATE));

        return result;
    }

    @Override
    protected boolean switchOrder(Sorting order) {
        if (order == Sorting.BUY_RATE) {
            mBuyRateHeader.setSelected(true);
            mSellRateHeader.setSelected(false);

            return true;
        } else if (order == Sorting.SELL_RATE) {
            mBuyRateHeader.setSelected(false);
            mSellRateHeader.setSelected(true);

            return true;
        }

        return false;
    }

    @Override
    protected CursorManager createDataManager(Activity activity) {
        // The remote service and the SQLite cache controller are both built from the application
        // config, and the cache controller also needs the activity's OrmLite helper, so the
        // activity must be an OrmLiteBaseFragmentActivity.
        return new BanksRatesCursorManager(
                mCurrency, ((FinanceTutBy) activity.getApplication()).getConfig(),
                new RxApiServiceImpl(((FinanceTutBy) activity.getApplication()).getConfig()),
                new SQLiteCacheController(((FinanceTutBy) activity.getApplication()).getConfig(),
                        ((OrmLiteBaseFragmentActivity) activity).getHelper()));
    }

    @Override
    protected BanksRatesCursorAdapter createAdapter(Cursor cursor) {
        return new BanksRatesCursorAdapter(getActivity(), cursor);
    }

    @Override
    protected Sqlable query() {
        // The SQL is built inside a lambda, so the city is read from config each time the query is
        // produced rather than once at setup; mCurrency is the only currency requested.
        return () -> SQLiteQueries.getBanksRates(
                ((FinanceTutBy) getActivity().getApplication()).getConfig().getCity(), Collections.emptyList(),
                Collections.singletonList(mCurrency));
    }

    @Override
    protected Extractor<Bank> dataExtractor(DatabaseHelper helper) {
        return new BankExtractor(((FinanceTutBy) getActivity().getApplication()).getConfig());
    }

    @Override
    protected void onItemSelected(Bank data) {
        // Passes the current sorting along so the branches screen starts in the same order.
        getNavigationController().showBranchesRatesScreen(mCurrency, data, getSorting());
    }

    @Override
    protected Maybe<Sorting> defaultSorting() {
        return Maybe.of(Sorting.SELL_RATE);
    }

    @Override
    public String getTitle() {
        return FormatUtils.fullCurrencyDescription(mCurrency);
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("BestCurrencyRatesInBanks_");
    }

    @Override
    protected Maybe<Hint> hint() {
        // The hint is offered until config records it as read, and from then on this returns
        // empty.
        if (getConfig().isRead(Hint.BEST_RATES_ONLY_OPEN_BANKS)) {
            return Maybe.empty();
        }

        return Maybe.of(Hint.BEST_RATES_ONLY_OPEN_BANKS);
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_banks_rates;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.swipe;
    }

    @Override
    protected int headerMessageId() {
        return R.id.wifiMessage;
    }

    @Override
    protected int indicatorContainer() {
        return R.id.main_content;
    }

    @Override
    protected int listViewId() {
        return R.id.ratesListView;
    }

    @Override
    protected int emptyView() {
        return R.id.empty_view;
    }

    @Override
    protected int sortingMenuId() {
        return R.menu.banks_sort_types;
    }

    @Override
    protected String trackerCategory() {
        return "currency_rates_in_banks";
    }
}
