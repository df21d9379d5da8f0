package by.dalviria.shared.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;

import java.util.List;

public class SqlUtils {

    /**
     * ["a", "O'Neil"] becomes "'a', 'O''Neil'"; an empty input gives "".
     */
    public static String joinQuoted(Iterable<String> strings) {
        return join(strings, SqlUtils::quote);
    }

    /**
     * A null value becomes the literal 'null', not SQL NULL.
     */
    public static String quote(String with) {
        // single quotes are doubled so the value stays one SQL string literal
        return "'" + String.valueOf(with).replace("'", "''") + "'";
    }

    public static <Input> String join(Iterable<Input> inputs, Transformer<Input, String> transformer) {
        StringBuilder builder = new StringBuilder();
        String delim = "";
        for (Input input : inputs) {
            builder.append(delim);
            builder.append(transformer.transform(input));
            delim = ", ";
        }
        return builder.toString();
    }

    // inserts new rows and updates the ones that already exist; returns (inserted, updated)
    public static <Data> Pair<Integer, Integer> upsertAll(SQLiteDatabase database, String table,
                                                             List<Data> data, Transformer<Data, ContentValues> extractValues,
                                                             Transformer<Data, String> whereClause) {
        int inserted = 0;
        int updated = 0;
        // A null or empty list returns (0, 0) without opening a transaction.
        if (!CollectionUtils.isEmpty(data)) {
            database.beginTransaction();
            try {
                for (Data item : data) {
                    ContentValues values = extractValues.transform(item);
                    // The rows the where clause matches are updated; only when none matches is
                    // the item inserted. The where clause takes no arguments, so it must embed
                    // its own values, for example via quote(). "updated" counts affected rows,
                    // which can exceed the item count.
                    int affected = database.update(table, values, whereClause.transform(item), null);
                    if (affected > 0) {
                        updated += affected;
                    } else if (-1L != database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE)) {
                        ++inserted;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                // An exception from any item ends the transaction before it is marked successful,
                // so all inserts and updates roll back.
                database.endTransaction();
            }
        }
        return new Pair<>(inserted, updated);
    }
}
