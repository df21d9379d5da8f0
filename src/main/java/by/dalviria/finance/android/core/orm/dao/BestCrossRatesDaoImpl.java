/*
 * Stores best cross rates per city, with the city held in the city_id column. A replace deletes
 * the city's rows and then writes the new list in one batch.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.City;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class BestCrossRatesDaoImpl extends CoreDaoImpl<BestCrossRates, String> implements BestCrossRatesDao {

    public BestCrossRatesDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, BestCrossRates.class);
    }

    @Override
    public void update(City city, List<BestCrossRates> rates) throws SQLException {
        // Deleting first drops rows of this city that are missing from rates, while other cities'
        // rows stay untouched.
        delete(city);
        createOrUpdateAll(rates);
    }

    @Override
    public List<BestCrossRates> queryFor(City city) throws SQLException {
        return queryForEq("city_id", city);
    }

    private void delete(City city) throws SQLException {
        DeleteBuilder<BestCrossRates, String> builder = deleteBuilder();
        builder.where().eq("city_id", city);
        builder.delete();
    }

}
