/*
 * Stores banks' rates per city and source currency. Both update overloads share one private delete
 * on currency codes plus city, then createOrUpdateAll the new rows.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class CurrenciesRatesDaoImpl extends CoreDaoImpl<BanksRates, Void> implements CurrenciesRatesDao {

    public CurrenciesRatesDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, BanksRates.class);
    }

    @Override
    public void updateBanksRates(City city, Currency from, List<BanksRates> rates) throws SQLException {
        // The single currency is reduced to its code in a one-element list so that the code-list
        // delete can be reused.
        delete(Collections.singletonList(from.getCode()), city);
        createOrUpdateAll(rates);
    }

    @Override
    public void updateBanksRates(City city, List<String> from, List<BanksRates> rates) throws SQLException {
        delete(from, city);
        createOrUpdateAll(rates);
    }

    private void delete(List<String> from, City city) throws SQLException {
        DeleteBuilder<BanksRates, Void> builder = deleteBuilder();
        // For example, from ["USD","EUR"] with city X deletes only those two currencies' rows in
        // X.
        builder.where()
                .in("from_currency", from)
                .and()
                .eq("city_id", city);
        builder.delete();
    }

}
