/*
 * RxJava counterpart of the cache contract in which each read or write returns a Single or
 * Observable instead of taking receivers. Rate, bank and currency lookups are scoped by City and
 * by currency codes or Currency objects, archive queries work on a Pair of start and end Dates,
 * and writes emit an RxStatus. Sync values are read and written by string key and come back as a
 * Long.
 */
package by.dalviria.finance.android.core.db;

import android.database.Cursor;
import android.support.v4.util.Pair;

import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.ratesmap.RatesFilter;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface RxCacheController {
    Single<List<BestRates>> getBestRates(City city, List<Currency> currencies);

    Single<List<Bank>> getBestRatesBanks(City city, List<String> currencyCodes);

    /**
     * Besides the city and currency codes, this takes an int limit on how many currencies to
     * return.
     */
    Single<List<Currency>> getBestRatesCurrencies(City city, List<String> currencyCodes, int limit);

    Single<List<BanksRates>> getBestBanksRates(City city, List<Integer> banksIds, List<String> currencyCodes);

    /**
     * This overload takes a single calendar day as a long and emits a list of strings; the next
     * one takes a date range and emits a map from string to lists of date pairs.
     */
    Observable<List<String>> getMissedArchiveRates(List<Currency> currencies, long calendarDay);

    Observable<Map<String, List<Pair<Date, Date>>>> getMissedArchiveRates(List<Currency> currencies, Pair<Date, Date> datejPair);

    Observable<List<RatesArchive>> getRatesArchive(List<Currency> currencies, Pair<Date, Date> dates);

    Observable<List<RatesArchive>> getActualRate(List<Currency> currencies);

    /**
     * Places are replaced per PlaceType, with the removed list carrying Long ids rather than Place
     * objects.
     */
    Single<RxStatus> updatePlaces(PlaceType placeType, List<Place> places, List<Long> removed);

    Single<RxStatus> updatePartnerships(List<Partnership> partnerships);

    Single<RxStatus> updateExchangeRates(RatesFilter caclulationRates, List<ExchangeRate> exchangeRates);

    Single<RxStatus> updateBanksRates(City city, List<String> currencyCodes, List<BanksRates> bankBaseRates);

    Single<RxStatus> updateBestRates(City city, List<BestRates> bestRates);

    Single<RxStatus> updateBanks(List<Bank> banks);

    /**
     * updateRatesArchive is the one write that returns an Observable, so it can emit several
     * RxStatus values rather than exactly one.
     */
    Observable<RxStatus> updateRatesArchive(List<RatesArchive> rates);

    Single<Cursor> query(Sqlable query);

    Single<Long> getSync(String key, String value);

    /**
     * Takes a key, a property name and a Long time and emits a Long, while getSync looks a value
     * up by key and value strings.
     */
    Single<Long> updateSync(String key, String prop, Long time);

    Single<List<Currency>> getWidgetCurrencies();
}
