/*
 * Fetches best cross rates from ApiService as soon as it is constructed. It swaps the currencies
 * in each result for the caller's matching Currency objects by code and stamps each entry with the
 * configured city. It then stores the list in the cache and passes it to the result receiver.
 * Errors from the request go straight to the error handler and leave the cache untouched.
 */
package by.dalviria.finance.android.operations;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.shared.observable.Receiver;

import java.util.LinkedList;
import java.util.List;

public class BestCrossRatesUpdate implements Operation {

    private final CacheController mCacheController;
    private final ApiService mApiService;
    private final Config mConfig;

    private final Receiver<List<BestCrossRates>> mResultReceiver;
    private final Receiver<Throwable> mErrorsHandler;

    /**
     * The cache is updated before the result callback, so anything the receiver reads from the
     * cache already holds the new list.
     */
    private final Receiver<List<BestCrossRates>> mBestRatesReceiver = new Receiver<List<BestCrossRates>>() {
        @Override
        public void receive(List<BestCrossRates> bestCrossRates) {
            mCacheController.updateBestCrossRates(bestCrossRates);
            mResultReceiver.receive(bestCrossRates);
        }
    };

    public BestCrossRatesUpdate(final List<Currency> currencies,
                                ApiService apiService,
                                CacheController cacheController,
                                Config config,
                                Receiver<List<BestCrossRates>> resultReceiver,
                                Receiver<Throwable> errorsHandler) {
        this.mApiService = apiService;
        this.mCacheController = cacheController;
        this.mConfig = config;

        this.mResultReceiver = resultReceiver;
        this.mErrorsHandler = errorsHandler;

        // The request starts from the constructor, so every field must be assigned above this
        // call.
        updateBestRates(currencies);
    }

    private void updateBestRates(final List<Currency> currencies) {
        mApiService.getBestCrossRates(new Receiver<List<BestCrossRates>>() {
            @Override
            public void receive(List<BestCrossRates> bestCrossRates) {
                mBestRatesReceiver.receive(combine(currencies, bestCrossRates));
            }
        }, mErrorsHandler);
    }

    /**
     * Example: a server entry from USD to EUR, with currencies holding USD and EUR, gets both ends
     * replaced by the local objects. A code absent from currencies keeps the server's Currency.
     * Result order follows the server list.
     */
    private List<BestCrossRates> combine(final List<Currency> currencies, List<BestCrossRates> bcrs) {
        List<BestCrossRates> result = new LinkedList<>();
        for (BestCrossRates bcr: bcrs) {
            BestCrossRates out = bcr;
            for (Currency currency: currencies) {
                // Matching is by code string. A local currency with a null code throws a
                // NullPointerException here.
                if (currency.getCode().equals(bcr.getFromCurrency().getCode())) {
                    out = out.withFromCurrency(currency);
                }
                if (currency.getCode().equals(bcr.getToCurrency().getCode())) {
                    out = out.withToCurrency(currency);
                }
            }
            // Every entry gets the city that Config holds at the moment the response arrives.
            out = out.withCity(mConfig.getCity());
            result.add(out);
        }
        return result;
    }

}
