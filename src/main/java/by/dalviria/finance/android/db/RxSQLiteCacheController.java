/*
 * Implements the cache controller over the local SQLite database reached through DatabaseHelper
 * and returns RxJava Single and Observable sources. Reads either use DAO query builders or run SQL
 * built by helper classes, then map cursor rows into data objects and close each cursor
 * afterwards. Writes go to DAOs or helper methods and report an RxStatus. Several writes and
 * lookups use the city from Config instead of a city argument. Updates built with Single.just do
 * their work as soon as the method is called, while those built with create, fromCallable or
 * Observable.create wait for subscription.
 */
package by.dalviria.finance.android.db;

import android.database.Cursor;
import android.support.v4.util.Pair;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.db.SQLiteQueries;
import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.ratesmap.RatesFilter;
import by.dalviria.finance.android.utils.SqliteQueriesKt;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.CollectionUtils;

import com.google.common.collect.Lists;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RxSQLiteCacheController implements RxCacheController {
    /**
     * Supplies the current city for place, bank-rate and sync operations.
     */
    private final Config mConfig;
    private final DatabaseHelper mHelper;

    public RxSQLiteCacheController(Config config, DatabaseHelper helper) {
        mConfig = config;
        mHelper = helper;
    }

    @Override
    public Single<Cursor> query(Sqlable sqlable) {
        return Single.create((SingleOnSubscribe<Cursor>) e -> {
            // Runs the SQL from sqlable with no bind arguments, only when the Single is
            // subscribed.
            Cursor cursor = mHelper.getReadableDatabase().rawQuery(sqlable.toSql(), new String[0]);
            if (cursor != null) {
                // Moves before the first row so a caller's moveToNext loop starts at row one.
                cursor.moveToPosition(-1);
            }
            e.onSuccess(cursor);
        });
    }

    @Override
    public Single<RxStatus> updateExchangeRates(final RatesFilter filter, final List<ExchangeRate> rates) {
        // Single.just evaluates its argument at once, so the database write runs during this call
        // on the caller's thread and not on subscription; the Single only emits the resulting
        // status.
        return Single.just(upExchangeRates(filter, rates));
    }

    private RxStatus upExchangeRates(final RatesFilter filter, final List<ExchangeRate> rates) {
        try {
            // Updates rows for the filter's currency only; an SQLException becomes ERROR instead
            // of an error signal, so subscribers must check the status.
            mHelper.getExchangeRateDao().update(filter.getCurrency(), rates);
            return RxStatus.SUCCESS;
        } catch (SQLException e) {
            return RxStatus.ERROR;
        }
    }

    @Override
    public Single<RxStatus> updatePartnerships(final List<Partnership> partnerships) {
        // Same eager write as updateExchangeRates; failure is reported as ERROR.
        return Single.just(upPartnerships(partnerships));
    }

    private RxStatus upPartnerships(List<Partnership> partnerships) {
        try {
            mHelper.updatePartnerships(partnerships);
            return RxStatus.SUCCESS;
        } catch (SQLException e) {
            return RxStatus.ERROR;
        }
    }

    @Override
    public Single<RxStatus> updateBanks(final List<Bank> banks) {
        // Same eager write as updateExchangeRates; failure is reported as ERROR.
        return Single.just(upBanks(banks));
    }

    private RxStatus upBanks(List<Bank> banks) {
        try {
            mHelper.updateBanks(banks);
            return RxStatus.SUCCESS;
        } catch (SQLException e) {
            return RxStatus.ERROR;
        }
    }

    @Override
    public Single<RxStatus> updatePlaces(final PlaceType type, final List<Place> places, final List<Long> deleted) {
        // Same eager pattern; the whole place update runs before the Single exists.
        return Single.just(upPlaces(type, places, deleted));
    }

    @Override
    public Observable<Map<String, List<Pair<Date, Date>>>> getMissedArchiveRates(List<Currency> currencies, Pair<Date, Date> dates) {
        // Emits the helper's result once and then completes; an exception thrown by the helper is
        // routed to onError by Observable.create.
        return Observable.create(emitter -> {
            emitter.onNext(mHelper.getMissedRates(currencies, dates));
            emitter.onComplete();
        });
    }

    @Override
    public Observable<List<String>> getMissedArchiveRates(List<Currency> currencies, long date) {
        // Same single-emission pattern, for one date given as epoch milliseconds.
        return Observable.create(emitter -> {
            emitter.onNext(mHelper.getMissedRates(currencies, date));
            emitter.onComplete();
        });
    }

    @Override
    public Observable<List<RatesArchive>> getRatesArchive(List<Currency> currencies, Pair<Date, Date> dates) {
        // Same single-emission pattern, returning the stored archives for the currencies within
        // the range.
        return Observable.create(emitter -> {
            emitter.onNext(mHelper.getArchiveRates(currencies, dates));
            emitter.onComplete();
        });
    }

    @Override
    public Observable<List<RatesArchive>> getActualRate(List<Currency> currencies) {
        // Same single-emission pattern, with the helper given only the currencies.
        return Observable.create(emitter -> {
            emitter.onNext(mHelper.getActualRate(currencies));
            emitter.onComplete();
        });
    }

    @Override
    public Observable<RxStatus> updateRatesArchive(List<RatesArchive> archives) {
        // Writes on subscription and emits SUCCESS only if createOrUpdateArchiveRates returns
        // without throwing.
        return Observable.create(emitter -> {
            mHelper.createOrUpdateArchiveRates(archives);
            emitter.onNext(RxStatus.SUCCESS);
            emitter.onComplete();
        });
    }

    @Override
    public Single<List<Currency>> getWidgetCurrencies() {
        return Single.create((SingleOnSubscribe<List<Currency>>) emitter -> {
            try {
                emitter.onSuccess(mHelper.getCurrencyDao().queryBuilder()
                        .where()
                        .raw("visibility & 8 > 0")
                        .query());
            } catch (SQLException e) {
                emitter.onError(e);
            }
        }).map(currencies -> CollectionUtils.sorted(currencies,
                (currency, currency2) -> Long.compare(currency.getOrder() & 0xff000000L, currency2.getOrder() & 0xff000000L)));
    }

    private RxStatus upPlaces(PlaceType type, List<Place> places, List<Long> deleted) {
        try {
            // Places are written for the configured city, not for a city argument; the deleted ids
            // are removed next, and then their service rows follow the same order. An SQLException
            // at any step skips the remaining steps and yields ERROR.
            mHelper.getPlaceDao().update(mConfig.getCity(), type, places);
            mHelper.getPlaceDao().delete(deleted);
            mHelper.getPlaceServicesDao().update(places);
            mHelper.getPlaceServicesDao().deleteForPlaces(deleted);
            return RxStatus.SUCCESS;
        } catch (SQLException e) {
            return RxStatus.ERROR;
        }
    }

    @Override
    public Single<List<BestRates>> getBestRates(City city, List<Currency> currencies) {
        return Single.create((SingleOnSubscribe<List<BestRates>>) emitter -> {
            try {
                // When CollectionUtils.isEmpty reports no currencies, the query takes one row per
                // from_currency for the city, ordered by _id; otherwise it limits from_currency to
                // the given list, without ordering. A null query result becomes an empty list, and
                // rows with no from currency are dropped.
                emitter.onSuccess(CollectionUtils.filter(Maybe.ofNullable(CollectionUtils.isEmpty(currencies)
                                ? mHelper.getBestRatesDao().queryBuilder().orderBy("_id", true).groupBy("from_currency").where().isNotNull("from_currency").and().eq("city_id", Long.valueOf(city.getId())).query()
                                : mHelper.getBestRatesDao().queryBuilder().groupBy("from_currency").where().isNotNull("from_currency").and().in("from_currency", currencies).and().eq("city_id", Long.valueOf(city.getId())).query()
                        ).orElse(Collections.emptyList()),
                        rates -> rates.getFromCurrency() != null));

            } catch (SQLException e) {
                emitter.onError(e);
            }
        });
    }

    @Override
    public Single<List<BanksRates>> getBestBanksRates(City city, List<Integer> types, List<String> currencies) {
        // Each row becomes a BanksRates that carries a Bank built by its no-argument constructor
        // and the city argument; the finally block closes the cursor even when reading a row
        // throws.
        return query(() -> SQLiteQueries.getBestBanksRates(city, types, currencies))
                .map(cursor -> {
                    List<BanksRates> list = new ArrayList<>();
                    try {
                        // moveToFirst is false for an empty result, which leaves the list empty.
                        if (cursor.moveToFirst()) {
                            do {
                                list.add(new BanksRates(
                                        new Currency(cursor.getString(cursor.getColumnIndex("from_currency"))),
                                        new Currency(cursor.getString(cursor.getColumnIndex("to_currency"))),
                                        new Bank(),
                                        cursor.getDouble(cursor.getColumnIndex("buyRate")),
                                        cursor.getDouble(cursor.getColumnIndex("sellRate")),
                                        new Date(cursor.getLong(cursor.getColumnIndex("update_time"))),
                                        cursor.getInt(cursor.getColumnIndex("is_opened")),
                                        city
                                ));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                    return list;
                });
    }

    @Override
    public Single<List<Bank>> getBestRatesBanks(City city, List<String> currencies) {
        // Maps each row's _id and name into a Bank; an empty result gives an empty list, and the
        // cursor is closed either way.
        return query(() -> SQLiteQueries.getBestRatesBanks(city, currencies))
                .map(cursor -> {
                    List<Bank> list = new ArrayList<>();
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                list.add(new Bank(
                                        cursor.getInt(cursor.getColumnIndex("_id")),
                                        cursor.getString(cursor.getColumnIndex("name"))
                                ));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                    return list;
                });
    }

    @Override
    public Single<RxStatus> updateBanksRates(City city, List<String> currencies, List<BanksRates> rates) {
        return Single.create((SingleOnSubscribe<RxStatus>) emitter -> {
            // Banks are saved with the argument city, but the rates are written for the configured
            // city from Config; SUCCESS is emitted only after both writes return.
            mHelper.getBanksDao().createOrUpdateAll(Lists.transform(rates, rate -> rate.getBank().withCity(city)));
            mHelper.getCurrenciesRatesDao().updateBanksRates(mConfig.getCity(), currencies, rates);
            emitter.onSuccess(RxStatus.SUCCESS);
        });
    }

    @Override
    public Single<RxStatus> updateBestRates(City city, List<BestRates> bestRates) {
        // fromCallable defers the write until subscription and turns a thrown exception into an
        // error signal.
        return Single.fromCallable(() -> {
            // Stored for the given city, as SQLiteCacheController stores them for the configured one.
            mHelper.getBestRatesDao().update(city, Lists.transform(bestRates, bestRate -> bestRate.withCity(city)));
            return RxStatus.SUCCESS;
        });
    }

    @Override
    public Single<List<Currency>> getBestRatesCurrencies(City city, List<String> currencies, int type) {
        // The SQL builder takes the city, then the type, then the currencies; the _id, mName,
        // mFlag and visibility columns of each row fill a Currency.
        return query(() -> SqliteQueriesKt.getBestRatesCurrencies(city, type, currencies))
                .map(cursor -> {
                    List<Currency> list = new ArrayList<>();
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                list.add(new Currency(
                                        cursor.getString(cursor.getColumnIndex("_id")),
                                        cursor.getString(cursor.getColumnIndex("mName")),
                                        cursor.getString(cursor.getColumnIndex("mFlag")),
                                        cursor.getInt(cursor.getColumnIndex("visibility"))
                                ));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                    return list;
                });
    }

    @Override
    public Single<Long> getSync(String key, String value) {
        // Looks up the sync value stored for the configured city under the key and value strings,
        // not for a city argument.
        return Single.create((SingleOnSubscribe<Long>) emitter -> emitter.onSuccess(Long.valueOf(mHelper.getSyncsDao().getByKey(mConfig.getCity(), key, value))));
    }

    @Override
    public Single<Long> updateSync(String key, String value, Long sync) {
        return Single.create((SingleOnSubscribe<Long>) emitter -> {
            // Stores sync for the configured city and emits the same value back, so callers can
            // chain on it.
            mHelper.getSyncsDao().updateSync(mConfig.getCity(), key, value, sync);
            emitter.onSuccess(sync);
        });
    }
}
