/*
 * Declares exchange-rate storage. Each update overload replaces the rates inside one scope: a
 * source currency, a currency at given places, a currency pair at given places, or a place. Two
 * reads fetch rates by place.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;

import java.sql.SQLException;
import java.util.List;

public interface ExchangeRateDao extends CoreDao<ExchangeRate, Long> {

    /**
     * The scope is the rates from this currency at the listed place ids; rates at other places
     * keep their rows.
     */
    void update(final Currency currency, final List<Long> placeIds, List<ExchangeRate> exchangeRates) throws SQLException;

    void update(final Currency currency, List<ExchangeRate> exchangeRates) throws SQLException;

    void update(final Currency fromCurrency, final Currency toCurrency, final List<Long> placeIds, List<ExchangeRate> exchangeRates) throws SQLException;

    void update(final Place place, List<ExchangeRate> rates) throws SQLException;

    @Override
    void createAll(List<ExchangeRate> exchangeRate) throws SQLException;

    @Override
    void createOrUpdateAll(List<ExchangeRate> exchangeRate) throws SQLException;

    List<ExchangeRate> getRates(List<Place> places) throws SQLException;

    ExchangeRate getRate(Currency currency, Place place) throws SQLException;

}
