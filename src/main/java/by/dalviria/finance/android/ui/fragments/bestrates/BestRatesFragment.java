/*
 * Shows the best currency rates list: it supplies the base cursor fragment with a data manager, an
 * adapter, an extractor and the layout and view ids it needs, and handles menu, footer and row
 * taps. Cached rows are read through getVisibleBestRates, remote data comes through
 * BestRatesManager, and BestRatesAdapter renders the resulting cursor. Tapping a row opens the
 * bank rates screen for that row's source currency, while the footer and the edit menu item open
 * the currency editor, each logged with a tracking event that names where it came from.
 */
package by.dalviria.finance.android.ui.fragments.bestrates;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.db.SQLiteCacheController;
import by.dalviria.finance.android.db.extractors.BestRatesExtractor;
import by.dalviria.finance.android.db.extractors.Extractor;
import by.dalviria.finance.android.managers.CurrenciesManager;
import by.dalviria.finance.android.managers.CursorManager;
import by.dalviria.finance.android.ui.activities.NavigationActivity;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseCursorFragment;
import by.dalviria.finance.android.ui.fragments.charts.CurrenciesChartsFragment;
import by.dalviria.finance.android.ui.widget.TimeLabelController;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.ui.menu.SimpleMenuItem;

import java.util.Arrays;

public class BestRatesFragment extends BaseCursorFragment<BestRates, BestRatesAdapter> {

    @Override
    protected CursorManager createDataManager(Activity context) {
        // Every dependency is built from the application's config and remote facade and from the
        // activity's database helper, so the application must be a FinanceTutBy and the activity
        // an OrmLiteBaseFragmentActivity, or the casts throw ClassCastException. The anonymous
        // subclass replaces the manager's cache read with getVisibleBestRates, so this screen
        // lists only visible rows while remote fetches and cache writes still go through
        // BestRatesManager.
        return new BestRatesManager(((FinanceTutBy) context.getApplication()).getConfig(), ((FinanceTutBy) context.getApplication()).getRemoteFacade(), new SQLiteCacheController(((FinanceTutBy) context.getApplication()).getConfig(), ((OrmLiteBaseFragmentActivity) context).getHelper()),
                new CurrenciesManager(((FinanceTutBy) context.getApplication()).getConfig(), ((FinanceTutBy) context.getApplication()).getRemoteFacade(), new ORMCacheController(((FinanceTutBy) context.getApplication()).getConfig(), ((OrmLiteBaseFragmentActivity) context).getHelper()),
                defaultErrorsHandler(), new RxApiServiceImpl(((FinanceTutBy) context.getApplication()).getConfig()),
                new RxSQLiteCacheController(((FinanceTutBy) context.getApplication()).getConfig(), ((OrmLiteBaseFragmentActivity) context).getHelper()))) {
            @Override
            protected void getCachedData(CacheController cacheController, Receiver<Cursor> successReci, Receiver<Throwable> onError) {
                cacheController.getVisibleBestRates(successReci, onError);
            }
        };
    }

    @Override
    protected BestRatesAdapter createAdapter(Cursor cursor) {
        // The adapter takes its column indexes from this first cursor.
        return new BestRatesAdapter(getActivity(), cursor);
    }

    @Override
    protected Extractor<BestRates> dataExtractor(DatabaseHelper helper) {
        return new BestRatesExtractor(helper);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu below would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views come from this screen's layout: the update-time text view drives the time
        // label, and a tap on footer_parent, not the list footer built below, calls refresh(true).
        setTimeLabelController(new TimeLabelController((TextView) view.findViewById(R.id.updateTimeTextview)));
        view.findViewById(R.id.footer_parent).setOnClickListener(v -> this.refresh(true));
    }

    @Override
    protected View createFooterView(ListView parent) {
        // attachToRoot is false because the list adds the footer itself; the "footer" source
        // separates these taps from the action bar item in tracking.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_edit_currencies_footer, parent, false);
        footer.setOnClickListener(view -> BestRatesFragment.this.showEditCurrenciesScreen("footer"));
        return footer;
    }

    @Override
    protected void onItemSelected(BestRates bestRate) {
        // The event is tagged with the source currency code before navigation opens that
        // currency's bank rates.
        trackEvent(new TrackingEvent("currency_rates", "view", bestRate.getFromCurrency().getCode()));
        getNavigationController().showBanksRatesScreen(bestRate.getFromCurrency());
    }

    @Override
    public String getTitle() {
        // Resolves the string through the application instance, so it does not need the fragment
        // to be attached to an activity.
        return TutApplication.getInstance().getString(R.string.title_best_rates);
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("BestCurrencyRatesHome_");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both menu resources are inflated into the same menu, after any items the superclass
        // adds.
        inflater.inflate(R.menu.item_charts, menu);
        inflater.inflate(R.menu.item_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_charts) {
            // The switch to charts happens only inside a NavigationActivity, but the item is
            // consumed (returns true) in either case.
            if (getActivity() instanceof NavigationActivity) {
                ((NavigationActivity) getActivity()).switchTo(new SimpleMenuItem(R.drawable.ic_menu_charts, getString(R.string.menu_currencies_charts), CurrenciesChartsFragment.class, "charts"));
            }

            return true;
        } else if (item.getItemId() == R.id.item_edit) {
            showEditCurrenciesScreen("action_bar");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showEditCurrenciesScreen(String sourceEvent) {
        trackEvent(new TrackingEvent("currency_rates", "edit", sourceEvent));
        // Logs the edit event with its source, then opens the currency editor with this fragment,
        // the codes BYN and BYR, the numbers 4 and 16 and the currency_rates category, all passed
        // as fixed values.
        getNavigationController().showBestRatesCurrenciesScreen(this, Arrays.asList("BYN", "BYR"), 4, 16, "currency_rates");
    }

    /**
     * This override and the ones below give the base fragment the resource ids for the list, the
     * layout, the header message, the swipe-refresh layout and the indicator container.
     */
    @Override
    protected int listViewId() {
        return R.id.ratesListView;
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_best_rates;
    }

    @Override
    protected int headerMessageId() {
        return R.id.wifiMessage;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.swipe;
    }

    @Override
    protected int indicatorContainer() {
        return R.id.main_content;
    }
}
