/*
 * Data manager for the banks rates screen: it fetches the best rates for one currency in the
 * configured city from the reactive API and writes them into the cache, from which the screen
 * reads rows back through the Sqlable query. Remote calls run on the io scheduler and deliver
 * results on the Android main thread, so onSuccess and onError may touch views directly.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.banks;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.managers.FilterCursorManager;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.shared.observable.Receiver;

import com.google.common.collect.Lists;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

class BanksRatesCursorManager extends FilterCursorManager<List<BanksRates>, Sqlable> {

    private final Currency mCurrency;
    private final RxApiService mApiService;

    BanksRatesCursorManager(Currency currency, Config config, RxApiService apiService, CacheController cacheController) {
        super(config, "best_rates_update_time", currency.getCode(), null, cacheController);

        mCurrency = currency;
        mApiService = apiService;
    }

    @Override
    protected void getRemoteData(Sqlable query, ApiService apiService, Receiver<List<BanksRates>> onSuccess,
                                 Receiver<Throwable> onError) {
        // The request goes through the RxApiService held since construction, with a one-element
        // currency id list for the configured city.
        mApiService.getBanksRates(config().getCity(), Collections.singletonList(mCurrency.getId()), false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess::receive, onError::receive);
    }

    @Override
    protected void getCachedData(Sqlable date, CacheController cacheController, Receiver<Cursor> onSuccess,
                                 Receiver<Throwable> onError) {

        // Reading from the cache is a plain pass-through: the same Sqlable the screen builds is
        // run by the cache controller.
        cacheController.query(date, onSuccess, onError);
    }

    @Override
    protected void updateCachedData(Sqlable date, CacheController cacheController, List<BanksRates> data,
                                    Runnable onCompleted, Receiver<Throwable> onError) {
        // Banks are refreshed first, each stamped with the configured city through a lazy Guava
        // view that applies withCity as items are read; then the rates are written, and only that
        // second step reports onCompleted, while both steps report failures to the same onError.
        cacheController.refreshBanks(Lists.transform(data, item -> item.getBank().withCity(config().getCity())),
                onError);
        cacheController.updateBanksRates(mCurrency, data, onCompleted, onError);
    }
}
