/*
 * Keeps bank cross rates grouped by city, source currency and target currency. A replace deletes
 * the rows for that exact triple and inserts the new list. A read selects the rows matching all
 * three.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CrossRatesDaoImpl extends CoreDaoImpl<BankCrossRates, Void>
        implements CrossRatesDao {

    public CrossRatesDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, BankCrossRates.class);
    }

    @Override
    public void update(City city, Currency from, Currency to, List<BankCrossRates> result)
            throws SQLException {
        // The new rows are inserted with createAll. The earlier delete of the same triple stops a
        // repeat call from duplicating them.
        delete(city, from, to);
        createAll(result);
    }

    @Override
    public List<BankCrossRates> getRates(City city, Currency from, Currency to)
            throws SQLException {
        // All three conditions are ANDed, so the rows must match city, from_currency and
        // to_currency together.
        return query(queryBuilder()
                .where()
                .eq("city_id", city)
                .and()
                .eq("from_currency", from)
                .and()
                .eq("to_currency", to)
                .prepare());
    }

    private void delete(City city, Currency from, Currency to) throws SQLException {
        DeleteBuilder<BankCrossRates, Void> builder = deleteBuilder();
        builder.where()
                .eq("city_id", city)
                .and()
                .eq("from_currency", from)
                .and()
                .eq("to_currency", to);
        builder.delete();
    }

}
