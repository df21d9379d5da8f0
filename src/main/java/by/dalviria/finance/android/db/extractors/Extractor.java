/*
 * extract converts one cursor row into Data, and extractAll converts a whole cursor into a list.
 */
package by.dalviria.finance.android.db.extractors;

import android.database.Cursor;

import java.sql.SQLException;
import java.util.List;

public interface Extractor<Data> {

    Data extract(final Cursor cursor) throws SQLException;

    List<Data> extractAll(final Cursor cursor);
}
