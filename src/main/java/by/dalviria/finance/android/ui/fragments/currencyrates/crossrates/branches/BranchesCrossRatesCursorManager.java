/*
 * Loads cross rates for one bank's branches, in a fixed order. The PlaceManager first fetches the
 * bank's places; only then are rates requested for those place ids. The fetched rates are narrowed
 * to those ids before the cache is updated. Cached reads go straight to the cache controller with
 * the filter built by the fragment. The update-time key combines both currency codes and the bank
 * id, so each currency pair and bank pair is tracked on its own.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.branches;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.managers.FilterCursorManager;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.currencyrates.PlaceManager;
import by.dalviria.shared.observable.Receiver;

import java.util.LinkedList;
import java.util.List;

public class BranchesCrossRatesCursorManager extends FilterCursorManager<List<ExchangeRate>, Sqlable> {

    private final Currency mFromCurrency;
    private final Currency mToCurrency;

    private final PlaceManager mPlaceManager;

    public BranchesCrossRatesCursorManager(Bank bank,
                                           Currency fromCurrency,
                                           Currency toCurrency,
                                           Config config,
                                           ApiService apiService,
                                           CacheController cacheController) {
        super(config,
                "best_cross_rates_update_time",
                fromCurrency.getCode() + "_" + toCurrency.getCode() + "_" + bank.id(),
                apiService,
                cacheController);

        // The place manager gets its own RxApiServiceImpl but shares the cache controller, so the
        // place ids it keeps after getData are available to the rate request and the cache update.
        mPlaceManager = new PlaceManager(bank, config, new RxApiServiceImpl(config), cacheController);

        this.mFromCurrency = fromCurrency;
        this.mToCurrency = toCurrency;
    }

    @Override
    protected void getRemoteData(Sqlable filter, ApiService apiService, Receiver<List<ExchangeRate>> onSuccess, Receiver<Throwable> onError) {
        // The place cursor is ignored; the callback only signals that the places, and so
        // getPlaceIdList, are loaded before rates are requested. An error from either step goes to
        // the same onError.
        mPlaceManager.getData((Receiver<Cursor>) cursor -> getExchangeRates(apiService, mFromCurrency, mToCurrency, onSuccess::receive, onError::receive),
                onError,
                false);
    }

    @Override
    protected void getCachedData(Sqlable filter, CacheController cacheController, Receiver<Cursor> onSuccess, Receiver<Throwable> onError) {
        cacheController.query(filter, onSuccess, onError);
    }

    @Override
    protected void updateCachedData(Sqlable filter, CacheController cacheController, List<ExchangeRate> data, Runnable onSuccess, Receiver<Throwable> onError) {
        // Rates are filtered against the same id list that the update call receives, so the stored
        // rows match the branches being replaced.
        final List<ExchangeRate> completedData = complete(data, mPlaceManager.getPlaceIdList());
        cacheController.updateBranchesRates(mFromCurrency, mToCurrency, mPlaceManager.getPlaceIdList(), completedData, onSuccess, onError);
    }

    /**
     * Keeps only the rates whose place id appears in placeIdList, each rewritten to carry a Place
     * built from that id alone. For example, rates for places 5, 7 and 9 with ids [5, 9] give two
     * rates, for 5 and 9. A rate with no matching id is dropped, and an id listed twice yields the
     * matching rate twice. The output follows the order of the input rates.
     */
    private List<ExchangeRate> complete(List<ExchangeRate> rates, List<Long> placeIdList) {
        final List<ExchangeRate> updatedRates = new LinkedList<>();
        for (ExchangeRate rate : rates) {
            for (Long id : placeIdList) {
                if (rate.getPlace().getId() == id.longValue()) {
                    updatedRates.add(rate.withPlace(new Place(id)));
                }
            }
        }
        return updatedRates;
    }

    private void getExchangeRates(ApiService apiService, Currency fromCurrency, Currency toCurrency, Receiver<List<ExchangeRate>> onSuccess, Receiver<Throwable> onError) {
        apiService.getExchangeRates(fromCurrency, toCurrency, mPlaceManager.getPlaceIdList(), onSuccess, onError);
    }
}
