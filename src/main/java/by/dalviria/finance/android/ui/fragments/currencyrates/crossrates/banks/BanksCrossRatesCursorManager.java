/*
 * Loads a currency pair's per-bank cross rates from the API, completes each item and writes the
 * results to the local cache. Queries for display read from that cache. Each item fetched remotely
 * gets the pair and the configured city before it reaches the success receiver. Updating the cache
 * first refreshes the banks, then replaces the pair's rates.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.managers.FilterCursorManager;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.shared.observable.Receiver;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

public class BanksCrossRatesCursorManager extends FilterCursorManager<List<BankCrossRates>, Sqlable> {

    private final Currency mFromCurrency;
    private final Currency mToCurrency;

    public BanksCrossRatesCursorManager(Currency fromCurrency, Currency toCurrency,
                                        Config config, ApiService apiService, CacheController cacheController) {
        // The suffix is built from the two codes, e.g. "USD_EUR", so each pair is keyed separately
        // under the same key name.
        super(config, "best_cross_rates_update_time", fromCurrency.getCode() + "_" + toCurrency.getCode(), apiService, cacheController);
        mFromCurrency = fromCurrency;
        mToCurrency = toCurrency;
    }

    @Override
    protected void getRemoteData(Sqlable query, final ApiService apiService, final Receiver<List<BankCrossRates>> successListener, final Receiver<Throwable> errorListener) {
        apiService.getBanksCrossRates(mFromCurrency, mToCurrency, bankCrossRates -> {
            // Parsed items carry null currencies and a blank City. Iterables.transform is lazy, so
            // copying into a new LinkedList applies withCurrenciesAndCity to every item once,
            // here.
            List<BankCrossRates> bankCrossRatesWithCurrenciesAndPlace = Lists.newLinkedList(Iterables.transform(bankCrossRates, bankCrossRates1 -> bankCrossRates1.withCurrenciesAndCity(mFromCurrency, mToCurrency, config().getCity())));
            successListener.receive(bankCrossRatesWithCurrenciesAndPlace);
        }, errorListener
        );
    }

    @Override
    protected void getCachedData(Sqlable query, CacheController cacheController, Receiver<Cursor> successListener, Receiver<Throwable> errorListener) {
        cacheController.query(query, successListener, errorListener);
    }

    @Override
    protected void updateCachedData(Sqlable query, CacheController cacheController, List<BankCrossRates> remoteData, Runnable successListener, Receiver<Throwable> errorListener) {
        // Lists.transform gives a lazy view that re-applies withCity on each access. Only
        // errorListener is passed here, so successListener is reported solely through the rates
        // update below, and either call may report an error.
        cacheController.refreshBanks(Lists.transform(remoteData, input -> input.bank().withCity(config().getCity())), errorListener);
        cacheController.updateBanksCrossRates(mFromCurrency, mToCurrency, remoteData, successListener, errorListener);
    }
}
