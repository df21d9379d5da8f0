/*
 * Supplies best rates to the cursor-based base manager: a remote load first asks the currencies
 * manager for data and, once that arrives, requests best rates from the API service. Fetched lists
 * are written through the cache controller and read back from it as a cursor.
 */
package by.dalviria.finance.android.ui.fragments.bestrates;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.managers.BaseCursorManager;
import by.dalviria.finance.android.managers.CurrenciesManager;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public class BestRatesManager extends BaseCursorManager<List<BestRates>> {

    private CurrenciesManager mCurrenciesManager;

    public BestRatesManager(Config config, ApiService apiService, CacheController cacheController, CurrenciesManager currenciesManager) {
        super(config, "best_rates_update_time", "", apiService, cacheController);
        mCurrenciesManager = currenciesManager;
    }

    @Override
    protected void getRemoteData(ApiService apiService, Receiver<List<BestRates>> receiver,
                                 Receiver<Throwable> errorReceiver) {
        // The currencies result is ignored; its arrival only triggers the best-rates request,
        // whose list and errors go straight to the given receivers.
        mCurrenciesManager.getData(ratesEntities -> apiService.getBestRates(receiver, errorReceiver), false);
    }

    @Override
    protected void updateCachedData(CacheController cacheController,
                                    List<BestRates> remoteData, Runnable onUpdated, Receiver<Throwable> onError) {
        cacheController.updateBestRates(remoteData, onUpdated, onError);
    }

    @Override
    protected void getCachedData(CacheController cacheController, Receiver<Cursor> receiver,
                                 Receiver<Throwable> errorReceiver) {
        // Reads all cached best rates; BestRatesFragment's subclass overrides this to read only
        // the visible ones.
        cacheController.getBestRates(receiver, errorReceiver);
    }
}
