/*
 * Turns each row into a full BestRates by reading its _id and loading that record through the
 * best-rates DAO.
 */
package by.dalviria.finance.android.db.extractors;

import android.database.Cursor;

import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.log.ErrorLogger;

import java.sql.SQLException;
import java.util.Arrays;

public class BestRatesExtractor extends BaseExtractor<BestRates> {

    private DatabaseHelper mHelper;

    public BestRatesExtractor(final DatabaseHelper helper) {
        this.mHelper = helper;
    }

    @Override
    public BestRates extract(final Cursor cursor) throws SQLException {
        try {
            return mHelper.getBestRatesDao().getById(
                    cursor.getLong(cursor.getColumnIndex("_id"))
            );
        } catch (Throwable e) {
            HelperLocator.getHelper(ErrorLogger.class).logMessage(Arrays.toString(cursor.getColumnNames()));
            HelperLocator.getHelper(ErrorLogger.class).logException(e);
            throw new SQLException("can't extract value", e);
        }
    }
}
