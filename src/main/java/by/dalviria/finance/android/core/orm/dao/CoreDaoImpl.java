/*
 * Base ORMLite DAO for this package. Its two bulk writes each run the whole list inside one
 * callBatchTasks call. queryForAll and query(PreparedQuery) are wrapped to log the request and
 * full result at debug level, tagged with the subclass's simple name.
 */
package by.dalviria.finance.android.core.orm.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class CoreDaoImpl<T, ID> extends BaseDaoImpl<T, ID> implements CoreDao<T, ID> {
    public CoreDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public void createAll(final List<T> data) throws SQLException {
        // Every create runs inside one callBatchTasks call, so an empty list writes nothing and
        // returns.
        callBatchTasks((Callable<Object>) () -> {
            for (T item : data)
                create(item);

            return null;
        });
    }

    @Override
    public void createOrUpdateAll(final List<T> data) throws SQLException {
        // createOrUpdate inserts when no row has the item's id and updates otherwise.
        callBatchTasks((Callable<Object>) () -> {
            for (T item : data)
                createOrUpdate(item);

            return null;
        });
    }

    @Override
    public List<T> queryForAll() throws SQLException {
        // The whole result list is logged with toString, so the log grows with table size.
        Log.d(getClass().getSimpleName(), "query for all " + getDataClass());
        List<T> queryForAll = super.queryForAll();
        Log.d(getClass().getSimpleName(), queryForAll.toString());
        return queryForAll;
    }

    @Override
    public List<T> query(PreparedQuery<T> query) throws SQLException {
        // Any query sent through query(PreparedQuery) is logged, including the prepared queries of
        // the subclasses.
        Log.d(getClass().getSimpleName(), query.toString());
        List<T> queryForAll = super.query(query);
        Log.d(getClass().getSimpleName(), queryForAll.toString());
        return queryForAll;
    }
}
