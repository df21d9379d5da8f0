/*
 * Keeps best rates per city through the city_id column. A replace clears the city's rows and
 * batch-writes the new list. A lookup returns one row by its _id column.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class BestRatesDaoImpl extends CoreDaoImpl<BestRates, String> implements BestRatesDao {

    public BestRatesDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, BestRates.class);
    }

    @Override
    public void update(City city, List<BestRates> rates) throws SQLException {
        delete(city);
        createOrUpdateAll(rates);
    }

    private void delete(City city) throws SQLException {
        DeleteBuilder<BestRates, String> builder = deleteBuilder();
        builder.where().eq("city_id", city);
        builder.delete();
    }

    @Override
    public BestRates getById(long id) throws SQLException {
        QueryBuilder<BestRates, String> builder = queryBuilder();
        builder.where().eq("_id", id);
        return queryForFirst(builder.prepare());
    }
}
