/*
 * Base DAO contract adding list-wide insert and insert-or-update to ORMLite's Dao.
 */
package by.dalviria.finance.android.core.orm.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface CoreDao<T, ID> extends Dao<T, ID> {

    void createAll(List<T> data) throws SQLException;

    void createOrUpdateAll(List<T> data) throws SQLException;

}
