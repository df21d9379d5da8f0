/*
 * Builds a Bank from the cursor's current row: the _id is narrowed from long to int, the name is
 * taken as stored, and the city comes from Config at extraction time, not from the row.
 */
package by.dalviria.finance.android.db.extractors;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.orm.entities.Bank;

import java.sql.SQLException;

public class BankExtractor extends BaseExtractor<Bank> {

    private final Config mConfig;

    public BankExtractor(final Config config) {
        mConfig = config;
    }

    @Override
    public Bank extract(final Cursor cursor) throws SQLException {
        return new Bank(
                (int) cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                mConfig.getCity()
        );
    }
}
