/*
 * Binds the shared base DAO to the GeoPoint entity over the given connection source; PlaceDaoImpl
 * creates one to save and delete each place's geo point.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.orm.entities.GeoPoint;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class GeoPointDaoImpl extends CoreDaoImpl<GeoPoint, Long> implements GeoPointDao {

    public GeoPointDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, GeoPoint.class);
    }

}
