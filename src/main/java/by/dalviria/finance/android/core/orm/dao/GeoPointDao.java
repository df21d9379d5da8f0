/*
 * Types geo point storage, keyed by Long, with only the base DAO operations.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.orm.entities.GeoPoint;

public interface GeoPointDao extends CoreDao<GeoPoint, Long> {
}
