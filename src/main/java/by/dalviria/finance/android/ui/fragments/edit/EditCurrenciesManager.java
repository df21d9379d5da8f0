/*
 * Loads currencies for the edit screens and refreshes from the network when the sync stamp is
 * stale. On refresh it fetches the currency list, writes it to the database and records the time.
 * It then requests today's rate archive for every currency, stores that through the cache
 * controller and finally answers with getCachedData. Otherwise it queries the database directly.
 * Either way, the emitted list is a database query result, not the raw network list.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import android.support.v4.util.Pair;

import by.dalviria.finance.android.core.app.ConfigUpdater;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.dto.GetRatesArchiveRequest;
import by.dalviria.finance.android.managers.rx.RxObservableManager;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.shared.util.CollectionUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import io.reactivex.Observable;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class EditCurrenciesManager implements RxObservableManager<List<Currency>, EditCurrenciesFilter> {

    private final ApiService mApiService;
    private final DatabaseHelper mDatabaseHelper;
    private final RxApiService mRxApiService;
    private final RxCacheController mRxCacheController;

    EditCurrenciesManager(ApiService apiService, DatabaseHelper helper, RxApiService rxApiService, RxCacheController rxCacheController) {
        mApiService = apiService;
        mDatabaseHelper = helper;
        mRxApiService = rxApiService;
        mRxCacheController = rxCacheController;
    }

    @Override
    public Observable<List<Currency>> getData(final EditCurrenciesFilter filter) {
        FinanceTutBy application = (FinanceTutBy) FinanceTutBy.getInstance();
        ConfigUpdater updater = new ConfigUpdater(application.getConfig(), filter.getSyncKey());
        // Refreshes when stamp + period < now. For example, stamp 1000000 with period 604800000
        // refreshes once the current time passes 605800000.
        if (updater.get() + filter.getRelevancePeriod() < System.currentTimeMillis()) {
            return mApiService.getCurrenciesObservable(filter.isAllCurrencies())
                    .flatMapObservable((currencies) -> Observable.<List<Currency>>create((emitter) -> {
                        // A SQLException from the write becomes onError, which ends the chain
                        // before the stamp is updated.
                        try {
                            mDatabaseHelper.updateCurrencies(currencies, true);
                            emitter.onNext(currencies);
                            emitter.onComplete();
                        } catch (SQLException e) {
                            emitter.onError(e);
                        }
                    })).doOnNext((c) -> updater.update(System.currentTimeMillis()))
                    .flatMap((list) -> {
                        // Each currency gets a single-pair range that starts and ends at the start
                        // of the current day.
                        Date date = TimeUtils.getDayStart(new Date());
                        return mRxApiService.getRatesArchive(
                                CollectionUtils.mapAll(
                                        list,
                                        (currency) -> new GetRatesArchiveRequest(
                                                currency, Collections.singletonList(Pair.create(date, date))
                                        )
                                )
                        );
                    })
                    .flatMap(mRxCacheController::updateRatesArchive)
                    .flatMap(((status) -> getCachedData(filter)));
        } else {
            return getCachedData(filter);
        }
    }

    private Observable<List<Currency>> getCachedData(final EditCurrenciesFilter filter) {
        return Observable.create((emitter) -> {
            try {
                QueryBuilder queryBuilder = mDatabaseHelper.getCurrencyDao().queryBuilder();
                Where where = queryBuilder.where();
                // Ordering by the masked visibility in descending order puts currencies that share
                // any bit with the mask first. With mask 2, visibility 3 gives 2 and ranks above
                // visibility 1, which gives 0.
                if (filter.isAllCurrencies()) {
                    queryBuilder.orderByRaw("(visibility & " + filter.getCurrentVisibility() + ") DESC");
                } else {
                    where.eq("status", filter.getCurrenciesStatus()).and();
                    // Inside the same visibility group, rows are ordered ascending by the 8-bit
                    // order slot. order is wrapped in backticks because it is an SQL keyword.
                    queryBuilder.orderByRaw(
                            "(visibility & " + filter.getCurrentVisibility() + ") DESC, (" +
                                    DatabaseHelper.tableName(Currency.class) + ".`order` & (" +
                                    "255 << " + filter.getCurrentOffset() + "))"
                    );
                }
                where.notIn("_id", filter.getIgnoreCurrencies());
                emitter.onNext(queryBuilder.query());
                emitter.onComplete();
            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

}
