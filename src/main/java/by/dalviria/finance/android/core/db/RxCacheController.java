package by.dalviria.finance.android.core.db;

import android.database.Cursor;
import android.support.v4.e.j;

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

import d.d.n;
import d.d.w;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reactive form of the cache. Results come back as streams instead of callbacks.
 */
public interface RxCacheController {
    w<List<BestRates>> getBestRates(City city, List<Currency> currencies);

    w<List<Bank>> getBestRatesBanks(City city, List<String> currencyCodes);

    w<List<Currency>> getBestRatesCurrencies(City city, List<String> currencyCodes, int limit);

    w<List<BanksRates>> getBestBanksRates(City city, List<Integer> banksIds, List<String> currencyCodes);

    /**
     * Keyed by one calendar day, this returns a list of strings. The date-pair overload instead
     * returns a map from string to date pairs.
     */
    n<List<String>> getMissedArchiveRates(List<Currency> currencies, long calendarDay);

    n<Map<String, List<j<Date, Date>>>> getMissedArchiveRates(List<Currency> currencies, j<Date, Date> datejPair);

    n<List<RatesArchive>> getRatesArchive(List<Currency> currencies, j<Date, Date> dates);

    n<List<RatesArchive>> getActualRate(List<Currency> currencies);

    /**
     * Places are updated per PlaceType. removed lists the ids to drop.
     */
    w<RxStatus> updatePlaces(PlaceType placeType, List<Place> places, List<Long> removed);

    w<RxStatus> updatePartnerships(List<Partnership> partnerships);

    w<RxStatus> updateExchangeRates(RatesFilter caclulationRates, List<ExchangeRate> exchangeRates);

    w<RxStatus> updateBanksRates(City city, List<String> currencyCodes, List<BanksRates> bankBaseRates);

    w<RxStatus> updateBanks(List<Bank> banks);

    /**
     * Unlike the other update methods, this returns the same stream type as the archive reads.
     */
    n<RxStatus> updateRatesArchive(List<RatesArchive> rates);

    w<Cursor> query(Sqlable query);

    w<Long> getSync(String key, String value);

    w<Long> updateSync(String key, String prop, Long time);

    w<List<Currency>> getWidgetCurrencies();
}
