/*
 * City DAO with String ids and only the bulk-write methods of CoreDao.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.City;

public interface CityDao extends CoreDao<City, String> {

}
