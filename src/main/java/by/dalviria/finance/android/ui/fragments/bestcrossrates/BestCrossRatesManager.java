/*
 * Supplies the best cross rates list to the base data manager. Cached data comes straight from the
 * cache controller. A remote load first gets the currency list through an inner currencies
 * manager, then hands those currencies, the services and both receivers to a BestCrossRatesUpdate.
 * The base is given the key "best_cross_rates_update_time".
 */
package by.dalviria.finance.android.ui.fragments.bestcrossrates;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.managers.BaseDataManager;
import by.dalviria.finance.android.managers.CurrenciesManager;
import by.dalviria.finance.android.managers.DataManager;
import by.dalviria.finance.android.operations.BestCrossRatesUpdate;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.operations.SimpleOperation;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public class BestCrossRatesManager extends BaseDataManager<List<BestCrossRates>> {

    /**
     * Built from the same config, services, cache controllers and error handler as this manager,
     * so the currencies come through the same sources.
     */
    private DataManager<List<Currency>> mCurrenciesManager;

    public BestCrossRatesManager(Config config, ApiService apiService, CacheController cacheController,
                                 Receiver<Throwable> defaultErrorsHandler, RxApiService rxApiService,
                                 RxCacheController rxCacheController) {
        super(config, "best_cross_rates_update_time", apiService, cacheController, defaultErrorsHandler);
        mCurrenciesManager = new CurrenciesManager(config, apiService, cacheController, defaultErrorsHandler,
                rxApiService, rxCacheController);
    }

    @Override
    protected Operation getRemoteData(Receiver<List<BestCrossRates>> success,
                                      Receiver<Throwable> defaultErrorsHandler) {
        // Results reach success only through the BestCrossRatesUpdate made in this callback, and
        // the returned SimpleOperation is created separately from both the currency request and
        // that update.
        mCurrenciesManager.getData(currencies ->
                new BestCrossRatesUpdate(currencies, apiService(), cacheController(),
                        config(), success, defaultErrorsHandler), false);
        return new SimpleOperation();
    }

    @Override
    protected Operation getCachedData(Receiver<List<BestCrossRates>> success,
                                      Receiver<Throwable> defaultErrorsHandler) {
        return cacheController().getBestCrossRates(success, defaultErrorsHandler);
    }

}
