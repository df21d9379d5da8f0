package by.dalviria.finance.android.ui.fragments.currencyrates.branches;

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

/**
 * Loads one currency's exchange rates for the branches of one bank. Rates are requested only after
 * that bank's place list is available.
 */
class BranchesRatesCursorManager extends FilterCursorManager<List<ExchangeRate>, Sqlable> {

    private final PlaceManager mPlaceManager;
    private final Currency mCurrency;

    BranchesRatesCursorManager(Currency currency, Bank bank,
                               Config config, ApiService apiService, CacheController cacheController) {
        // The key suffix joins currency code and bank id, e.g. "USD_12", so it is distinct for
        // each currency and bank pair.
        super(config, "best_rates_update_time", currency.getCode() + "_" + bank.id(), apiService, cacheController);
        // Places come through their own RxApiServiceImpl built from config, not through the
        // apiService passed in.
        mPlaceManager = new PlaceManager(bank, config, new RxApiServiceImpl(config), cacheController);
        mCurrency = currency;
    }

    @Override
    protected void getRemoteData(Sqlable query, final ApiService apiService, final Receiver<List<ExchangeRate>> successListener, final Receiver<Throwable> errorListener) {
        // The place request runs first, and the ids it read supply the rates request. A failure
        // at either step goes to the same errorListener.
        mPlaceManager.getData(cursor -> getExchangeRates(apiService, mCurrency, cursor, successListener, errorListener), errorListener, false);
    }

    @Override
    protected void getCachedData(Sqlable query, CacheController cacheController, Receiver<Cursor> successListener, Receiver<Throwable> errorListener) {
        cacheController.query(query, successListener, errorListener);
    }

    @Override
    protected void updateCachedData(Sqlable query, CacheController cacheController, final List<ExchangeRate> data, Runnable successListener, Receiver<Throwable> errorListener) {
        // The same place id list is used to filter the rates and to scope the cache update.
        final List<ExchangeRate> completedData = complete(data, mPlaceManager.getPlaceIdList());
        cacheController.updateBranchesRates(mCurrency, mPlaceManager.getPlaceIdList(), completedData, successListener, errorListener);
    }

    private void getExchangeRates(ApiService apiService, Currency currency, final Cursor placesCursor, Receiver<List<ExchangeRate>> successListener, Receiver<Throwable> errorListener) {
        // The place manager has already read the cursor into its id list and closed it. Only those
        // ids are sent, so the rates are limited to this bank's places.
        apiService.getExchangeRates(currency, mPlaceManager.getPlaceIdList(), successListener, errorListener);
    }

    // Keeps only the rates whose place is one of the given places, each bound to a fresh Place with that id.
    private List<ExchangeRate> complete(List<ExchangeRate> values, List<Long> placeIds) {
        List<ExchangeRate> completedValues = new LinkedList<ExchangeRate>();
        // This is a nested scan over rates and ids. An empty id list yields an empty result, and a
        // duplicated id adds the matching rate twice.
        for (ExchangeRate value : values) {
            for (final long id : placeIds) {
                // A rate with a null place throws here.
                if (value.getPlace().getId() == id) {
                    completedValues.add(value.withPlace(new Place(id)));
                }
            }
        }
        return completedValues;
    }
}
