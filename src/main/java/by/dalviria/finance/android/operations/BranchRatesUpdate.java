/*
 * Requests exchange rates for a single Place, keeps only the rates whose place id matches it, and
 * substitutes the caller's Currency when it equals a rate's foreign currency. It then caches and
 * delivers the filtered list. The request starts in the constructor; errors go to the error
 * handler and leave the cache unchanged.
 */
package by.dalviria.finance.android.operations;

import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.shared.observable.Receiver;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BranchRatesUpdate implements Operation {

    private final Place mPlace;

    private final ApiService mApiService;
    private final CacheController mCacheController;

    private final Receiver<List<ExchangeRate>> mResultReceiver;
    private final Receiver<Throwable> mErrorsHandler;

    public BranchRatesUpdate(final List<Currency> currencies,
                             Place place,
                             ApiService apiService,
                             CacheController cacheController,
                             Receiver<List<ExchangeRate>> resultReceiver,
                             Receiver<Throwable> errorsHandler) {
        this.mPlace = place;
        this.mApiService = apiService;
        this.mCacheController = cacheController;
        this.mResultReceiver = resultReceiver;
        this.mErrorsHandler = errorsHandler;

        updateRates(currencies);
    }

    private void updateRates(final List<Currency> currencies) {
        mApiService.getExchangeRates(Collections.singletonList(mPlace), new Receiver<List<ExchangeRate>>() {
            @Override
            public void receive(List<ExchangeRate> exchangeRates) {
                // The cache is written before the result receiver is notified, matching
                // BestCrossRatesUpdate.
                List<ExchangeRate> complete = complete(currencies, exchangeRates);
                mCacheController.updateBranchRates(mPlace, complete);
                mResultReceiver.receive(complete);
            }
        }, mErrorsHandler);
    }

    private List<ExchangeRate> complete(List<Currency> currencies, List<ExchangeRate> rates) {
        List<ExchangeRate> result = new LinkedList<>();
        for (ExchangeRate rate: rates) {
            // Entries for other places are dropped. If none match, an empty list is cached and
            // delivered.
            if (rate.getPlace().getId() == mPlace.getId()) {
                Currency selected = rate.getForeignCurrency();
                for (Currency currency: currencies) {
                    // Matching uses Currency.equals, unlike the code comparison in
                    // BestCrossRatesUpdate. The first equal currency wins, and the server's object
                    // is kept when none is equal.
                    if (currency.equals(rate.getForeignCurrency())) {
                        selected = currency;
                        break;
                    }
                }
                // Every kept rate is rebound to mPlace, so all entries share the caller's Place
                // object.
                result.add(rate.withPlace(mPlace).withForeignCurrency(selected));
            }
        }
        return result;
    }

}
