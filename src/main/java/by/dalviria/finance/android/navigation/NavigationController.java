/*
 * Lists the screens that callers open through navigation, implemented by
 * FragmentsNavigationController. Methods that take a requester Fragment open a screen on behalf of
 * that fragment. The rest open screens with no requester.
 */
package by.dalviria.finance.android.navigation;

import android.support.v4.app.Fragment;

import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.currencyrates.sorting.Sorting;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;
import by.dalviria.shared.observable.Maybe;

import java.util.List;

public interface NavigationController {

    void showBanksRatesScreen(Currency currency);
    /**
     * sorting is a Maybe, so callers without a chosen sort order pass an empty value instead of
     * null.
     */
    void showBranchesRatesScreen(Currency currency, Bank bank, Maybe<Sorting> sorting);
    void showBranchScreen(Place place);

    /**
     * The whole BestCrossRates is accepted, but the implementation forwards only its from and to
     * currencies.
     */
    void showBanksCrossRatesScreen(BestCrossRates rates);
    void showBranchesCrossRatesScreen(Bank bank, Currency from, Currency to);
    void showScheduleScreen(Place place);

    void showBranchRatesScreen(Place place);

    void showPlacesFilterScreen(Fragment requester, PlacesFilter filter);
    /**
     * The three edit-screen methods share visibilityMask, orderOffset and originId, which the
     * implementation copies into the Bundle unchanged.
     */
    void showEditNbCurrenciesScreen(Fragment requester, int visibilityMask, int orderOffset, String originId);
    void showBestRatesCurrenciesScreen(Fragment requester,
                                       List<String> ignoreCurrencies,
                                       int visibilityMask,
                                       int orderOffset,
                                       String originId);
    /**
     * movableItems is the only parameter specific to this edit screen.
     */
    void showEditAllCurrenciesScreen(Fragment requester,
                                     List<String> includeCurrencies,
                                     int visibilityMask,
                                     int orderOffset,
                                     boolean movableItems,
                                     String originId);

    void showChangeStartScreen();

    void showWidgetSettings();
    void showChangeWidgetBackground();

}
