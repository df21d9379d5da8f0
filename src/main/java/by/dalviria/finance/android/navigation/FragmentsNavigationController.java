/*
 * Turns each screen request from NavigationController into an argument Bundle plus a fragment
 * class or instance, and hands both to the NavigationCallback given at construction, which does
 * the actual display. Screens opened for a result pass the requesting fragment wrapped in
 * Maybe.of. Every other screen goes through the two private show helpers with an empty Maybe. The
 * Bundle key strings written here are the only link between a caller's values and the screen that
 * receives them. The class keeps no state beyond the callback reference.
 */
package by.dalviria.finance.android.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.fragments.branch.BranchFragment;
import by.dalviria.finance.android.ui.fragments.branch.details.rates.BranchRatesFragment;
import by.dalviria.finance.android.ui.fragments.branch.details.schedule.ScheduleFragment;
import by.dalviria.finance.android.ui.fragments.currencyrates.banks.BanksRatesCursorFragment;
import by.dalviria.finance.android.ui.fragments.currencyrates.branches.BranchesRatesCursorFragment;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BanksCrossRatesCursorFragment;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.branches.BranchesCrossRatesCursorFragment;
import by.dalviria.finance.android.ui.fragments.currencyrates.sorting.Sorting;
import by.dalviria.finance.android.ui.fragments.edit.EditAllCurrenciesListFragment;
import by.dalviria.finance.android.ui.fragments.edit.EditBestRatesCurrenciesListFragment;
import by.dalviria.finance.android.ui.fragments.edit.EditNbCurrenciesListFragment;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;
import by.dalviria.finance.android.ui.fragments.places.filter.PlacesFilterFragment;
import by.dalviria.finance.android.ui.fragments.settings.start.ChangeStartScreenFragment;
import by.dalviria.finance.android.ui.fragments.settings.widget.WidgetSettingsFragment;
import by.dalviria.finance.android.ui.fragments.settings.widget.background.WidgetBackgroundFragment;
import by.dalviria.shared.observable.Maybe;

import java.util.ArrayList;
import java.util.List;

public class FragmentsNavigationController implements NavigationController {

    /**
     * Receives every show request. This class only builds arguments and delegates the display to
     * it.
     */
    private final NavigationCallback mFragmentsManager;

    public FragmentsNavigationController(NavigationCallback fragmentsManager) {
        this.mFragmentsManager = fragmentsManager;
    }

    @Override
    public void showBanksRatesScreen(Currency currency) {
        Bundle args = new Bundle();
        // The currency is stored as a Serializable under "currency", the same key used for the
        // branch rates screen below.
        args.putSerializable("currency", currency);

        show(BanksRatesCursorFragment.class, args);
    }

    @Override
    public void showBranchesRatesScreen(Currency currency, Bank bank, Maybe<Sorting> sorting) {
        Bundle args = new Bundle();
        args.putSerializable("currency", currency);
        // The bank goes under "parent_place", the key also used by showBranchesCrossRatesScreen.
        args.putSerializable("parent_place", bank);

        // The sorting choice goes to the fragment's factory rather than into the Bundle, so this
        // screen uses the instance overload of show. The Bundle still travels separately through
        // show.
        BranchesRatesCursorFragment fragment = BranchesRatesCursorFragment.getInstance(sorting);
        show(fragment, args);
    }

    @Override
    public void showBranchScreen(Place place) {
        Bundle args = new Bundle();
        // The branch, schedule and branch-rates screens all receive their Place under the same
        // "place" key.
        args.putSerializable("place", place);

        show(BranchFragment.class, args);
    }

    @Override
    public void showBanksCrossRatesScreen(BestCrossRates rates) {
        Bundle args = new Bundle();
        // Only the two currencies of the chosen pair are sent, and the rest of the BestCrossRates
        // object does not reach the screen. A null rates argument throws a NullPointerException
        // here.
        args.putSerializable("from_currency", rates.getFromCurrency());
        args.putSerializable("to_currency", rates.getToCurrency());

        show(BanksCrossRatesCursorFragment.class, args);
    }

    @Override
    public void showBranchesCrossRatesScreen(Bank bank, Currency from, Currency to) {
        Bundle args = new Bundle();
        args.putSerializable("parent_place", bank);
        args.putSerializable("from_currency", from);
        args.putSerializable("to_currency", to);

        show(BranchesCrossRatesCursorFragment.class, args);
    }

    @Override
    public void showScheduleScreen(Place place) {
        Bundle args = new Bundle();
        args.putSerializable("place", place);
        show(ScheduleFragment.class, args);
    }

    @Override
    public void showBranchRatesScreen(Place place) {
        Bundle args = new Bundle();
        args.putSerializable("place", place);
        show(BranchRatesFragment.class, args);
    }

    @Override
    public void showPlacesFilterScreen(Fragment requester, PlacesFilter filter) {
        Bundle args = new Bundle();
        args.putSerializable("places_filter", filter);

        // The requester is passed so the callback knows which fragment opened the filter. This is
        // why Maybe.of is called directly instead of the private helpers, which always send an
        // empty Maybe.
        mFragmentsManager.show(Maybe.of(requester), PlacesFilterFragment.class, args);
    }

    @Override
    public void showEditNbCurrenciesScreen(Fragment requester, int visibilityMask, int orderOffset, String originId) {
        Bundle args = new Bundle();
        args.putInt("visibility_mask", visibilityMask);
        args.putInt("order_offset", orderOffset);
        // originId is carried under "tracker_info" on all three edit screens.
        args.putString("tracker_info", originId);

        mFragmentsManager.show(Maybe.of(requester), EditNbCurrenciesListFragment.class, args);
    }

    @Override
    public void showBestRatesCurrenciesScreen(Fragment requester,
                                              List<String> ignoreCurrencies,
                                              int visibilityMask,
                                              int orderOffset,
                                              String originId) {
        Bundle args = new Bundle();
        // The list is copied into a new ArrayList because Bundle.putStringArrayList accepts only
        // an ArrayList. A null list throws a NullPointerException in this copy constructor.
        args.putStringArrayList("ignore_currencies", new ArrayList<>(ignoreCurrencies));
        args.putInt("visibility_mask", visibilityMask);
        args.putInt("order_offset", orderOffset);
        args.putString("tracker_info", originId);

        mFragmentsManager.show(Maybe.of(requester), EditBestRatesCurrenciesListFragment.class, args);
    }

    @Override
    public void showEditAllCurrenciesScreen(Fragment requester,
                                            List<String> includeCurrencies,
                                            int visibilityMask,
                                            int orderOffset,
                                            boolean movable,
                                            String originId) {
        Bundle args = new Bundle();
        // "movable_items" is written only for this edit screen; the other edit screens carry no
        // such flag.
        args.putBoolean("movable_items", movable);
        // includeCurrencies is stored under "ignore_currencies", the same key the best-rates
        // screen uses, so the receiving fragment finds it under that key whatever the parameter is
        // called.
        args.putStringArrayList("ignore_currencies", new ArrayList<>(includeCurrencies));
        args.putInt("visibility_mask", visibilityMask);
        args.putInt("order_offset", orderOffset);
        args.putString("tracker_info", originId);

        mFragmentsManager.show(Maybe.of(requester), EditAllCurrenciesListFragment.class, args);
    }

    @Override
    public void showChangeStartScreen() {
        // These settings screens take no arguments, so a null Bundle is passed through to the
        // callback.
        show(ChangeStartScreenFragment.class, null);
    }

    @Override
    public void showWidgetSettings() {
        show(WidgetSettingsFragment.class, null);
    }

    @Override
    public void showChangeWidgetBackground() {
        show(WidgetBackgroundFragment.class, null);
    }

    /**
     * Opens a screen by its class with no requester and leaves creating the fragment to the
     * callback.
     */
    private void show(Class<? extends BaseFragment> source, Bundle args) {
        mFragmentsManager.show(Maybe.<Fragment>empty(), source, args);
    }

    /**
     * Overload for a fragment the caller has already built, used when building it needs more than
     * the Bundle, as with the sorting in showBranchesRatesScreen.
     */
    private void show(BaseFragment fragment, Bundle args) {
        mFragmentsManager.show(Maybe.<Fragment>empty(), fragment, args);
    }

}
