/*
 * Builds RxJava pipelines that load exchange rates and bank data from a SQLite cache and from the
 * network API. Reads mostly go to the cache first and fall back to the API when the cache fails or
 * returns too little. Network results are written to the cache, each currency gets a
 * best_rates_update_time stamp, and the data is then read back from the cache, so callers get the
 * same shape from either source. Best-rate lists are reduced to Rate objects that carry NB and
 * BCSE values.
 */
package by.dalviria.finance.android.core.rx;

import android.database.Cursor;

import by.dalviria.rates.model.Rate;
import by.dalviria.rates.model.RateValue;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.managers.CursorManager;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.shared.util.CollectionUtils;

import com.google.common.collect.Lists;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import kotlin.Pair;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Observables {

    public static Single<List<Rate>> getRemoteActualRates(final RxApiService api,
            final DatabaseHelper dbHelper, final List<Currency> currencies) {
        return api.getBestRates(new City())
                .doOnSuccess((bestRates) -> {
                    try {
                        dbHelper.getBestRatesDao().update(
                                new City(),
                                Lists.transform(bestRates, (rate) -> rate.withCity(new City())));
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                })
                .map((bestRates) -> extractNbRates(bestRates, currencies));
    }

    /**
     * Builds each Rate from the source amount and code, the target code, and two RateValues taken
     * from the NB and BCSE date, value and change getters.
     */
    private static List<Rate> extractNbRates(final List<BestRates> bestRates,
            final List<Currency> currencies) {
        List<Rate> rates = new ArrayList<>();
        // Output follows the order of currencies and then of bestRates. A currency that matches
        // two entries yields two Rates, and one that matches none yields nothing. For example,
        // amount 100 and code USD give the label "100 USD".
        for (Currency currency : currencies) {
            for (BestRates br : bestRates) {
                if (currency.equals(br.getFromCurrency())) {
                    rates.add(new Rate(
                            String.format(Locale.getDefault(), "%d %s",
                                    currency.getAmount(), currency.getCode()),
                                        currency.getCode(),
                                        br.getToCurrency().getCode(),
                            new RateValue(br.getNbDate(), br.getNbValue(),
                                    br.getNbChange()),
                            new RateValue(br.getBCSEDate(), br.getBCSEValue(),
                                    br.getBCSEChange())
                    ));
                }
            }
        }
        return rates;
    }

    /**
     * Cache counterpart of getRemoteActualRates, mapped by the same extraction but without writing
     * anything.
     */
    public static Single<List<Rate>> getCachedNbRates(final RxSQLiteCacheController sqliteCache,
            final List<Currency> currencies) {
        return sqliteCache
                .getBestRates(new City(), currencies)
                .map((bestRates) -> extractNbRates(bestRates, currencies));
    }

    // Cursors.
    public static Single<Cursor> getData(final CursorManager manager,
            final boolean fromNetwork) {
        // Adapts the manager's success and error callbacks to a Single, and each subscription
        // calls getData again.
        return Single.create((SingleOnSubscribe<Cursor>) single ->
            manager.getData(single::onSuccess, single::onError, fromNetwork));
    }

    /**
     * Loads banks rates for the currencies of the best rates. Cached data is
     * used unless a refresh is forced or it covers fewer currencies than
     * requested; on cache failure the data is fetched from the network.
     */
    public static Single<Pair<List<BanksRates>, Long>> getBestBanksRates(
            final RxApiService api, final RxSQLiteCacheController sqliteCache,
            final List<Integer> banksIds, final List<String> currencies,
            final boolean fromNetwork) {
        // The city is read from the app config when this method is called, not when the Single is
        // subscribed.
        final City city = ((FinanceTutBy) FinanceTutBy.getInstance()).getConfig().getCity();

        // get best rates from database or from network if none exist in db
        return sqliteCache
                .getBestRates(city, CollectionUtils.mapAll(currencies, Currency::new))
                .flatMap(bestRates -> {
                    // An empty cache result triggers a network fetch of best rates. A cache error
                    // is not handled here and passes on as an error.
                    if (CollectionUtils.isEmpty(bestRates)) {
                        return api.getBestRates(city);
                    }
                    return Single.just(bestRates);
                })
                // collect the source currency codes of the rates
                .flatMapObservable((Function<List<BestRates>, ObservableSource<BestRates>>) Observable::fromIterable)
                .map(BestRates::getFromCurrency)
                .map(Currency::getCode)
                .distinct()
                .toList()
                .flatMap(rateCurrencies -> {
                    // rateCurrencies holds each source currency code once, even when several
                    // rates share a source currency.
                    return getCachedBestBanksRates(sqliteCache, city, banksIds, rateCurrencies)
                            .onErrorResumeNext(getRemoteBestBanksRates(api, sqliteCache, city, banksIds, rateCurrencies))
                            .flatMap(cached -> {
                                // Cached data is used only when a refresh is not forced and there
                                // is at least one entry per source currency. With codes USD, EUR
                                // and RUB and 2 cached entries, the network is queried. Data from
                                // the network fallback after a cache error also goes through this
                                // check.
                                if (!fromNetwork && cached.getFirst().size() >= rateCurrencies.size()) {
                                    return Single.just(cached);
                                }
                                return getRemoteBestBanksRates(api, sqliteCache, city, banksIds, rateCurrencies);
                            });
                });
    }

    /**
     * Loads banks with best rates from the cache. If the cache fails or is
     * empty, the data is fetched from the network and saved into the cache.
     *
     * @param api        - network api instance
     * @param sqliteCache - cache api instance
     * @param currencies - list of currency codes
     * @return - list of banks
     */
    public static Single<List<Bank>> getBestRatesBanks(
            final RxApiService api, final RxSQLiteCacheController sqliteCache,
            final List<String> currencies
    ) {
        final City city = ((FinanceTutBy) FinanceTutBy.getInstance()).getConfig().getCity();
        return sqliteCache
                .getBestRatesBanks(city, currencies)
                .onErrorResumeNext(getRemoteBestRatesBanks(api, sqliteCache, city, currencies))
                .flatMap(bestRatesBanks -> {
                    // Both an error and an empty list from the cache lead to a network fetch,
                    // which writes the cache and reads it back.
                    if (CollectionUtils.isEmpty(bestRatesBanks)) {
                        return getRemoteBestRatesBanks(api, sqliteCache, city, currencies);
                    }
                    return Single.just(bestRatesBanks);
                });
    }

    private static Single<Pair<List<BanksRates>, Long>> getCachedBestBanksRates(
            final RxSQLiteCacheController sqliteCache, final City city,
            final List<Integer> banksIds, final List<String> uniqueCurrencies) {
        // Pairs the cached rates with the update time stored for the first currency code only, so
        // the list must not be empty. zip fails if either source fails.
        return Single.zip(
                sqliteCache.getBestBanksRates(city, banksIds, uniqueCurrencies),
                sqliteCache.getSync("best_rates_update_time", uniqueCurrencies.get(0)),
                Pair::new);
    }

    private static Single<Pair<List<BanksRates>, Long>> getRemoteBestBanksRates(
                final RxApiService api, final RxSQLiteCacheController sqliteCache,
                final City city, final List<Integer> banksIds, final List<String> uniqueCurrencies) {
        // Write, stamp, reread: the network data is written to the cache, each currency is stamped
        // with the current time, and the result is read back, so the Long is the fresh stamp.
        return api.getBanksRates(city, uniqueCurrencies, false)
                .flatMap(bestBanksRates -> {
                    return sqliteCache
                        .updateBanksRates(city, uniqueCurrencies, bestBanksRates);
                })
                .flatMap(updateStatuses -> {
                    // The update statuses are ignored; stamping only waits for the update to
                    // finish.
                    return Observable
                            .fromIterable(uniqueCurrencies)
                            .flatMapSingle(uniqueCurrency -> {
                                return sqliteCache.updateSync("best_rates_update_time",
                                        uniqueCurrency, System.currentTimeMillis());
                            }).toList();
                })
                .flatMap(syncStatuses -> {
                    return getCachedBestBanksRates(sqliteCache, city, banksIds, uniqueCurrencies);
                });
    }

    private static Single<List<Bank>> getRemoteBestRatesBanks(final RxApiService api,
            final RxSQLiteCacheController sqliteCache,
            final City city, final List<String> currencies) {
        // Same write, stamp and reread order as getRemoteBestBanksRates, but it ends with the bank
        // list. A code listed twice is stamped twice.
        return api.getBanksRates(city, currencies, false)
                .flatMap(bestBanksRates -> {
                    return sqliteCache
                        .updateBanksRates(city, currencies, bestBanksRates);
                })
                .flatMap(updateStatuses -> {
                    return Observable
                        .fromIterable(currencies)
                        .flatMapSingle(uniqueCurrency -> {
                            return sqliteCache.updateSync("best_rates_update_time",
                                    uniqueCurrency, System.currentTimeMillis());
                        }).toList();
                })
                .flatMap(syncStatuses -> {
                    return sqliteCache.getBestRatesBanks(city, currencies);
                });
    }
}
