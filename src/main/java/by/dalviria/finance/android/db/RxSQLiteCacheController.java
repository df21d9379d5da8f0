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

import com.google.a.b.v;

import d.d.n;
import d.d.w;
import d.d.z;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Local SQLite cache. The update methods report SQLException as RxStatus.ERROR instead of throwing
 * it.
 */
public class RxSQLiteCacheController implements RxCacheController {
    private final Config mConfig;
    private final DatabaseHelper mHelper;

    public RxSQLiteCacheController(Config config, DatabaseHelper helper) {
        mConfig = config;
        mHelper = helper;
    }

    @Override
    public w<Cursor> query(Sqlable sqlable) {
        return w.a((z<Cursor>) e -> {
            // No selection arguments are bound, so the SQL from toSql() must carry every value
            // inline.
            Cursor cursor = mHelper.getReadableDatabase().rawQuery(sqlable.toSql(), new String[0]);
            if (cursor != null) {
                // Rewinds to before the first row so a caller looping with moveToNext() does not
                // skip the first row.
                cursor.moveToPosition(-1);
            }
            e.a(cursor);
        });
    }

    @Override
    public w<RxStatus> updateExchangeRates(final RatesFilter filter, final List<ExchangeRate> rates) {
        // upExchangeRates is evaluated as an argument, so the database write happens when this
        // method is called, not later; only its status is wrapped.
        return w.a(upExchangeRates(filter, rates));
    }

    private RxStatus upExchangeRates(final RatesFilter filter, final List<ExchangeRate> rates) {
        try {
            mHelper.getExchangeRateDao().update(filter.getCurrency(), rates);
            return RxStatus.SUCCESS;
        } catch (SQLException e) {
            return RxStatus.ERROR;
        }
    }

    @Override
    public w<RxStatus> updatePartnerships(final List<Partnership> partnerships) {
        // As above, the write runs at call time and only the status is wrapped.
        return w.a(upPartnerships(partnerships));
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
    public w<RxStatus> updateBanks(final List<Bank> banks) {
        return w.a(upBanks(banks));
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
    public w<RxStatus> updatePlaces(final PlaceType type, final List<Place> places, final List<Long> deleted) {
        // Places are written at call time, under the configured city, not a passed one.
        return w.a(upPlaces(type, places, deleted));
    }

    @Override
    public n<Map<String, List<Pair<Date, Date>>>> getMissedArchiveRates(List<Currency> currencies, Pair<Date, Date> dates) {
        return n.create(emitter -> {
            emitter.a(mHelper.getMissedRates(currencies, dates));
            emitter.a();
        });
    }

    @Override
    public n<List<String>> getMissedArchiveRates(List<Currency> currencies, long date) {
        return n.create(emitter -> {
            emitter.a(mHelper.getMissedRates(currencies, date));
            emitter.a();
        });
    }

    @Override
    public n<List<RatesArchive>> getRatesArchive(List<Currency> currencies, Pair<Date, Date> dates) {
        return n.create(emitter -> {
            emitter.a(mHelper.getArchiveRates(currencies, dates));
            emitter.a();
        });
    }

    @Override
    public n<List<RatesArchive>> getActualRate(List<Currency> currencies) {
        return n.create(emitter -> {
            emitter.a(mHelper.getActualRate(currencies));
            emitter.a();
        });
    }

    @Override
    public n<RxStatus> updateRatesArchive(List<RatesArchive> archives) {
        // SUCCESS is reported whenever createOrUpdateArchiveRates returns normally.
        return n.create(emitter -> {
            mHelper.createOrUpdateArchiveRates(archives);
            emitter.a(RxStatus.SUCCESS);
            emitter.a();
        });
    }

    @Override
    public w<List<Currency>> getWidgetCurrencies() {
        // The result is sorted by the top byte of getOrder() only, so orders 0x01000005 and
        // 0x01000009 compare equal.
        return w.a((z<List<Currency>>) emitter -> {
            try {
                // Bit value 8 of visibility selects widget currencies. In SQLite & binds tighter
                // than >, so this reads (visibility & 8) > 0.
                emitter.a(mHelper.getCurrencyDao().queryBuilder()
                        .where()
                        .raw("visibility & 8 > 0")
                        .query());
            } catch (SQLException e) {
                emitter.a(e);
            }
        }).c(currencies -> CollectionUtils.sorted(currencies,
                (currency, currency2) -> (int) ((currency.getOrder() & 0xff000000L) - (currency2.getOrder() & 0xff000000L))));
    }

    private RxStatus upPlaces(PlaceType type, List<Place> places, List<Long> deleted) {
        try {
            // Deletions run after the updates, so an id that is both written and deleted ends up
            // removed.
            mHelper.getPlaceDao().update(mConfig.getCity(), type, places);
            mHelper.getPlaceDao().delete(deleted);
            // Services follow the same order: first updated for the written places, then removed
            // for the deleted ids.
            mHelper.getPlaceServicesDao().update(places);
            mHelper.getPlaceServicesDao().deleteForPlaces(deleted);
            return RxStatus.SUCCESS;
        } catch (SQLException e) {
            return RxStatus.ERROR;
        }
    }

    @Override
    public w<List<BestRates>> getBestRates(City city, List<Currency> currencies) {
        return w.a((z<List<BestRates>>) emitter -> {
            // With no currencies given, every currency for the city is read, ordered by _id;
            // otherwise only the listed ones. groupBy keeps one row per from_currency.
            try {
                // A null query result becomes an empty list, and rows with a null from currency
                // are dropped.
                emitter.a(CollectionUtils.filter(Maybe.ofNullable(CollectionUtils.isEmpty(currencies)
                                ? mHelper.getBestRatesDao().queryBuilder().orderBy("_id", true).groupBy("from_currency").where().isNotNull("from_currency").and().eq("city_id", Long.valueOf(city.getId())).query()
                                : mHelper.getBestRatesDao().queryBuilder().groupBy("from_currency").where().isNotNull("from_currency").and().in("from_currency", currencies).and().eq("city_id", Long.valueOf(city.getId())).query()
                        ).orElse(Collections.emptyList()),
                        rates -> rates.getFromCurrency() != null));

            } catch (SQLException e) {
                emitter.a(e);
            }
        });
    }

    @Override
    public w<List<BanksRates>> getBestBanksRates(City city, List<Integer> types, List<String> currencies) {
        return query(() -> SQLiteQueries.getBestBanksRates(city, types, currencies))
                .c(cursor -> {
                    List<BanksRates> list = new ArrayList<>();
                    // moveToFirst() is false on an empty cursor, giving an empty list. Column
                    // names must match the aliases in SQLiteQueries.getBestBanksRates. update_time
                    // is read as epoch millis, and the bank is left blank.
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
                    return list;
                });
    }

    @Override
    public w<List<Bank>> getBestRatesBanks(City city, List<String> currencies) {
        return query(() -> SQLiteQueries.getBestRatesBanks(city, currencies))
                .c(cursor -> {
                    List<Bank> list = new ArrayList<>();
                    // An empty cursor gives an empty list; each row needs _id and name columns.
                    if (cursor.moveToFirst()) {
                        do {
                            list.add(new Bank(
                                    cursor.getInt(cursor.getColumnIndex("_id")),
                                    cursor.getString(cursor.getColumnIndex("name"))
                            ));
                        } while (cursor.moveToNext());
                    }
                    return list;
                });
    }

    @Override
    public w<RxStatus> updateBanksRates(City city, List<String> currencies, List<BanksRates> rates) {
        return w.a((z<RxStatus>) emitter -> {
            // Banks are written first, with the passed city attached, while the rates below go
            // under the configured city.
            mHelper.getBanksDao().createOrUpdateAll(v.a(rates, rate -> rate.getBank().withCity(city)));
            mHelper.getCurrenciesRatesDao().updateBanksRates(mConfig.getCity(), currencies, rates);
            emitter.a(RxStatus.SUCCESS);
        });
    }

    @Override
    public w<List<Currency>> getBestRatesCurrencies(City city, List<String> currencies, int type) {
        return query(() -> SqliteQueriesKt.getBestRatesCurrencies(city, type, currencies))
                .c(cursor -> {
                    List<Currency> list = new ArrayList<>();
                    // An empty cursor gives an empty list; the query must return _id, mName, mFlag
                    // and visibility.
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
                    return list;
                });
    }

    @Override
    public w<Long> getSync(String key, String value) {
        // The lookup uses the configured city, not a passed one.
        return w.a((z<Long>) emitter -> emitter.a(Long.valueOf(mHelper.getSyncsDao().getByKey(mConfig.getCity(), key, value))));
    }

    @Override
    public w<Long> updateSync(String key, String value, Long sync) {
        return w.a((z<Long>) emitter -> {
            // The stored sync value is passed back unchanged.
            mHelper.getSyncsDao().updateSync(mConfig.getCity(), key, value, sync);
            emitter.a(sync);
        });
    }
}
