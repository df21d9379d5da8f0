/*
 * Loads entities on a background thread. It first reads the row ids from a cursor and then fetches
 * the matching rows through an ORMLite DAO. The result is handed to a receiver through
 * ResultSubmitter.
 */
package by.dalviria.finance.android.ui.utils;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import by.dalviria.finance.android.operations.ResultSubmitter;
import by.dalviria.shared.observable.Receiver;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DatabaseUtils {

    /**
     * The cursor is read to the end and closed on the new thread, so the caller must not use it
     * afterwards. If the query throws SQLException, the stack trace is printed and nothing is
     * delivered.
     */
    public static <Data> void getAll(final Cursor cursor, final Dao<Data, Long> dao, final Receiver<Collection<Data>> resultReceiver) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long spentTime = System.currentTimeMillis();
                final List<Long> ids = new ArrayList<>();
                try {
                    try {
                        while (cursor.moveToNext()) {
                            // Reads the standard _id column of each row; the column index is
                            // looked up again on every row.
                            Long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                            ids.add(id);
                        }
                        cursor.close();
                    } finally {
                        Log.d("Update", "DatabaseUtils.gotIds " + (System.currentTimeMillis() - spentTime));
                    }
                } finally {
                    Log.d("Update", "DatabaseUtils.getAll " + (System.currentTimeMillis() - spentTime));
                }
                try {
                    // Selects rows whose _id is in the collected list, capped at 50 results, so
                    // extra matches are not returned.
                    new ResultSubmitter().submit(resultReceiver, dao.query(dao.queryBuilder().limit(50L).where().in(BaseColumns._ID, ids).prepare()));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
