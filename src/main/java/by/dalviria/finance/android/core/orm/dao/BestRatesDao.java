/*
 * DAO contract for best rates: replace one city's rows with a new list, or fetch a single row by
 * numeric id.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;

import java.sql.SQLException;
import java.util.List;

public interface BestRatesDao extends CoreDao<BestRates, String> {

    void update(City item, List<BestRates> rates) throws SQLException;

    BestRates getById(long id) throws SQLException;

}
