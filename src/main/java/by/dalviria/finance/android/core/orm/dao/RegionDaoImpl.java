/*
 * Binds the shared base DAO to the Region entity, keyed by String, over the given connection
 * source.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.Region;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class RegionDaoImpl extends CoreDaoImpl<Region, String> implements RegionDao {

    public RegionDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Region.class);
    }

}
