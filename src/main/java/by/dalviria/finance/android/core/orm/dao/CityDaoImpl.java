/*
 * ORMLite DAO for City that adds nothing beyond CoreDaoImpl's batch writes and query logging.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.City;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CityDaoImpl extends CoreDaoImpl<City, String> implements CityDao {


    public CityDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, City.class);
    }
}
