/*
 * Lists each bank's rate for one currency pair in the configured city. The pair comes from the
 * fragment arguments, and the rows come from a manager that fetches, caches and queries them.
 * Picking a bank opens its branches for the same pair. Sorting is turned off: the sort menu item
 * is hidden and no default sorting is given.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks;

import android.app.Activity;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.db.SQLiteQueries;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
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
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;

public class BanksCrossRatesCursorFragment extends CurrencyRatesCursorFragment<Bank, BanksCrossRatesCursorAdapter> {

    private Currency mFromCurrency;
    private Currency mToCurrency;

    @Override
    public void onAttach(Activity activity) {
        // Both arguments must be Currency values under these keys. They are read before
        // super.onAttach, so they are already set for anything the base class does while
        // attaching. getTitle and the query rely on them being non-null.
        mFromCurrency = (Currency) getArguments().getSerializable("from_currency");
        mToCurrency = (Currency) getArguments().getSerializable("to_currency");
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.item_sort);
        // Hidden because this screen offers no sorting; see defaultSorting and sortingMenuId.
        item.setVisible(false);
    }

    @Override
    protected CursorManager createDataManager(Activity activity) {
        // The cache controller wraps the activity's ORM helper, so the hosting activity must be an
        // OrmLiteBaseFragmentActivity or this cast throws.
        return new BanksCrossRatesCursorManager(mFromCurrency,
                mToCurrency,
                ((FinanceTutBy) getActivity().getApplication()).getConfig(),
                ((FinanceTutBy) getActivity().getApplication()).getRemoteFacade(),
                new SQLiteCacheController(((FinanceTutBy) getActivity().getApplication()).getConfig(),
                        ((OrmLiteBaseFragmentActivity) activity).getHelper()));
    }

    @Override
    protected BanksCrossRatesCursorAdapter createAdapter(Cursor cursor) {
        return new BanksCrossRatesCursorAdapter(getActivity(), cursor);
    }

    @Override
    protected Sqlable query() {
        // The city is read each time the query runs, not when query() is called. A changed city is
        // therefore picked up on the next load.
        return () -> SQLiteQueries.getBanksCrossRates(
                mFromCurrency,
                mToCurrency,
                ((FinanceTutBy) getActivity().getApplication()).getConfig().getCity()
        );
    }

    @Override
    protected Extractor<Bank> dataExtractor(DatabaseHelper helper) {
        // Rows become Bank items, and these are what onItemSelected receives.
        return new BankExtractor(((FinanceTutBy) getActivity().getApplication()).getConfig());
    }

    @Override
    protected void onItemSelected(Bank item) {
        // Passes the same pair on, so the branches screen shows the rate that was tapped.
        getNavigationController().showBranchesCrossRatesScreen(item, mFromCurrency, mToCurrency);
    }

    @Override
    protected Maybe<Sorting> defaultSorting() {
        return Maybe.empty();
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("BestCrossRatesInBanks_");
    }

    @Override
    protected int emptyView() {
        return R.id.empty_view;
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_banks_cross_rates;
    }

    @Override
    public String getTitle() {
        // For example, "USD", the separator string and "EUR" are joined in that order.
        return mFromCurrency.getCode() + TutApplication.getInstance().getString(R.string.cross_rate_separator) + mToCurrency.getCode();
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
    protected String trackerCategory() {
        return "";
    }

    @Override
    protected int sortingMenuId() {
        return 0;
    }
}
