/*
 * Types region storage with a String key and only the base DAO operations.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.Region;

public interface RegionDao extends CoreDao<Region, String> {
}
