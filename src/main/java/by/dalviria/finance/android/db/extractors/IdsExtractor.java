/*
 * Reads only the _id column of each row as a Long, so extractAll yields the list of row ids.
 */
package by.dalviria.finance.android.db.extractors;

import android.database.Cursor;

import java.sql.SQLException;

public class IdsExtractor extends BaseExtractor<Long> {

    @Override
    public Long extract(final Cursor cursor) throws SQLException {
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }
}
