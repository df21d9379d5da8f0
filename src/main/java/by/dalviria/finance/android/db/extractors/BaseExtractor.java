/*
 * Supplies extractAll for every extractor: it walks the cursor forward with moveToNext, converts
 * each row with the subclass's extract, and closes the cursor once the rows run out.
 */
package by.dalviria.finance.android.db.extractors;

import android.database.Cursor;

import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.log.ErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseExtractor<Data> implements Extractor<Data> {

    @Override
    public List<Data> extractAll(final Cursor cursor) {
        final List<Data> data = new ArrayList<>();

        if (cursor != null) {
            while(cursor.moveToNext()) {
                // A row whose extract throws SQLException is logged and skipped, so the list can
                // be shorter than the row count; a null cursor yields an empty list.
                try {
                    data.add(extract(cursor));
                } catch (SQLException e) {
                    e.printStackTrace();
                    HelperLocator.getHelper(ErrorLogger.class).logException(e);
                }

            }

            cursor.close();
        }

        return data;
    }

}
