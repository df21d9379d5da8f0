/*
 * Delivers data as a Cursor and reports its last update time.
 */
package by.dalviria.finance.android.managers.rx;

import android.database.Cursor;

import io.reactivex.Single;

public interface RxCursorManager {

    Single<Cursor> getData();

    long timestamp();
}
