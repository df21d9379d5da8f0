/*
 * Stores exchange rates through ORMLite by replacing them one scope at a time. Each public update
 * first runs the matching private delete, which builds a WHERE on the from_currency, to_currency
 * and place columns. It then inserts the new list with createAll. Rows outside the deleted scope
 * are kept, and rows inside it are rewritten rather than merged. Reads build their queries on the
 * same columns.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ExchangeRateDaoImpl extends CoreDaoImpl<ExchangeRate, Long> implements ExchangeRateDao {

    public ExchangeRateDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ExchangeRate.class);
    }

    @Override
    public void update(final Currency currency, final List<Long> placeIds, List<ExchangeRate> newBestExchange) throws SQLException {
        // Example: currency USD with placeIds [3, 7] removes every USD-origin rate at places 3 and
        // 7, while a USD rate at place 9 survives. Because the delete runs first, a rate missing
        // from the new list disappears.
        delete(currency, placeIds);
        createAll(newBestExchange);
    }

    @Override
    public void update(Currency currency, List<ExchangeRate> exchangeRates) throws SQLException {
        // This scope is wider than the other overloads: every rate from this currency is dropped,
        // at all places.
        delete(currency);
        createAll(exchangeRates);
    }

    @Override
    public void update(Currency fromCurrency, Currency toCurrency, List<Long> placeIds, List<ExchangeRate> exchangeRates) throws SQLException {
        delete(fromCurrency, toCurrency, placeIds);
        createAll(exchangeRates);
    }

    @Override
    public void update(final Place place, List<ExchangeRate> rates) throws SQLException {
        delete(place);
        createAll(rates);
    }

    private void delete(final Currency currency, final List<Long> placeIds) throws SQLException {
        final DeleteBuilder<ExchangeRate, Long> deleteBuilder = deleteBuilder();
        // Both conditions must hold. Here the place column is matched against raw ids, while
        // getRates matches it against Place objects.
        deleteBuilder.where().eq("from_currency", currency).and().in("place", placeIds);
        deleteBuilder.delete();
    }

    private void delete(final Currency currency) throws SQLException {
        final DeleteBuilder<ExchangeRate, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("from_currency", currency);
        deleteBuilder.delete();
    }

    private void delete(final Currency fromCurrency, Currency toCurrency, final List<Long> placeIds) throws SQLException {
        final DeleteBuilder<ExchangeRate, Long> deleteBuilder = deleteBuilder();
        deleteBuilder
                .where()
                .eq("from_currency", fromCurrency)
                .and()
                .eq("to_currency", toCurrency)
                .and()
                .in("place", placeIds);
        deleteBuilder.delete();
    }

    private void delete(Place place) throws SQLException {
        final DeleteBuilder<ExchangeRate, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("place", place);
        deleteBuilder.delete();
    }

    @Override
    public List<ExchangeRate> getRates(List<Place> places) throws SQLException {
        return query(queryBuilder()
                .where()
                .in("place", places)
                .prepare());
    }

    @Override
    public ExchangeRate getRate(Currency currency, Place place) throws SQLException {
        // Returns the first matching row, or null when none matches. to_currency is not part of
        // the filter and no order is set.
        return queryForFirst(queryBuilder()
                .where().eq("from_currency", currency)
                .and()
                .eq("place", place)
                .prepare());
    }

}
