/*
 * Loads currencies through both callback and RxJava APIs. A remote load fetches the currency list,
 * fetches each currency's rates archive for the current day, stores the archive and the
 * currencies, picks the national currency in Config, then reads the list back from the cache for
 * the receiver. Cached loads only read the cache.
 */
package by.dalviria.finance.android.managers;

import android.support.v4.util.Pair;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.dto.GetRatesArchiveRequest;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.shared.executor.AppExecutors;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CurrenciesManager extends BaseDataManager<List<Currency>> {
    private final RxApiService mRxApiService;
    private final RxCacheController mRxCacheController;

    public CurrenciesManager(Config config,
                             ApiService apiService,
                             CacheController cacheController,
                             Receiver<Throwable> errorsHandler,
                             RxApiService rxApiService,
                             RxCacheController rxCacheController) {
        super(config, "currencies_update_time", apiService, cacheController, errorsHandler);
        mRxApiService = rxApiService;
        mRxCacheController = rxCacheController;
    }

    @Override
    protected Operation getRemoteData(Receiver<List<Currency>> resultReceiver, Receiver<Throwable> errorsHandler) {
        // loads currencies, then today's rates archive for each, then serves them from the cache
        return apiService().getCurrencies(false, currencies -> {
            // The start of today is both ends of the range, so each request covers a single day.
            Date now = TimeUtils.getDayStart(new Date());
            // One archive request per currency, all sent in one call.
            mRxApiService.getRatesArchive(CollectionUtils.mapAll(currencies,
                    currency -> new GetRatesArchiveRequest(currency, Collections.singletonList(Pair.create(now, now)))))
                    .flatMap(mRxCacheController::updateRatesArchive)
                    .flatMap(s -> {
                        // Runs only after the archive write emits, so a failed archive write
                        // leaves the cached currencies untouched.
                        cacheController().updateCurrencies(currencies);
                        updateNationalCurrency(currencies);
                        // The result comes from the cache rather than the fetched list, so the
                        // receiver sees the stored form.
                        return Observable.<List<Currency>>create(emitter -> getCachedData(value -> {
                            emitter.onNext(value);
                            emitter.onComplete();
                        }, emitter::onError));
                    })
                    .subscribeOn(Schedulers.from(AppExecutors.ioExecutor))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultReceiver::receive, errorsHandler::receive);
        }, errorsHandler);
    }

    private void updateNationalCurrency(List<Currency> currencies) {
        // NATIONAL_CURRENCIES is searched in order, so its earliest entry present in the loaded
        // list wins; if none is present, the national currency in Config stays as it was.
        for (Currency nationalCurrency : Config.NATIONAL_CURRENCIES) {
            for (Currency currency : currencies) {
                if (nationalCurrency.equals(currency)) {
                    config().setNationalCurrency(currency);
                    return;
                }
            }
        }
    }

    @Override
    protected Operation getCachedData(Receiver<List<Currency>> resultReceiver, Receiver<Throwable> errorsHandler) {
        return cacheController().getCurrencies(resultReceiver, errorsHandler);
    }

}
