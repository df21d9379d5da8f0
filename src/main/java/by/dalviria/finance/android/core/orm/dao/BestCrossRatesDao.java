/*
 * DAO contract for best cross rates keyed by String: read one city's rows, or replace them with a
 * new list.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.City;

import java.sql.SQLException;
import java.util.List;

public interface BestCrossRatesDao extends CoreDao<BestCrossRates, String> {

    List<BestCrossRates> queryFor(City city) throws SQLException;

    void update(City item, List<BestCrossRates> rates) throws SQLException;

}
