/*
 * Loads exchange rates for a single Place, either from the local cache or from the remote service.
 * A remote load first obtains the currency list from an inner CurrenciesManager. Only then does it
 * build a BranchRatesUpdate from those currencies, the place and the inherited API service and
 * cache controller, passing along the caller's receivers.
 */
package by.dalviria.finance.android.ui.fragments.branch.details.rates;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.managers.BaseDataManager;
import by.dalviria.finance.android.managers.CurrenciesManager;
import by.dalviria.finance.android.managers.DataManager;
import by.dalviria.finance.android.operations.BranchRatesUpdate;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.operations.SimpleOperation;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public class BranchRatesManager extends BaseDataManager< List<ExchangeRate>> {

    private final Place mPlace;

    /**
     * Built in the constructor from the same config, services and error receiver, so failures
     * while loading currencies reach the same errorReceiver as rate failures.
     */
    private DataManager< List<Currency>> mCurrenciesManager;


    public BranchRatesManager(Place place,
                        Config config,
                        ApiService remote,
                        CacheController localController,
                        Receiver<Throwable> errorReceiver,
                        RxApiService rxApiService,
                        RxCacheController rxCacheController) {
        // The timestamp key ends with the place's string form, so each place keeps its own update
        // time as long as those strings differ.
        super(config, "branch_rates_update_time_" + place, remote, localController, errorReceiver);
        mCurrenciesManager = new CurrenciesManager(config, remote, localController, errorReceiver, rxApiService, rxCacheController);
        mPlace = place;
    }

    @Override
    protected Operation getRemoteData(final Receiver< List<ExchangeRate>> receiver,
                                      final Receiver<Throwable> errorReceiver) {

        // Passing false as doUpdate asks for currencies without forcing an update. The
        // BranchRatesUpdate is created only inside the callback, once a currency list has been
        // received.
        mCurrenciesManager.getData(currencies -> new BranchRatesUpdate(currencies,
                                                                        mPlace,
                                                                        apiService(),
                                                                        cacheController(),
                                                                        receiver,
                                                                        errorReceiver), false);

        // The SimpleOperation returned here is created independently of the work started in the
        // callback above.
        return new SimpleOperation();
    }

    @Override
    protected Operation getCachedData( final Receiver< List<ExchangeRate>> receiver,
                                       final Receiver<Throwable> errorReceiver) {
        // Cached rates are looked up for this place directly through the cache controller,
        // reporting to the same receivers.
        return cacheController().getBranchRates(mPlace, receiver, errorReceiver);
    }

}
