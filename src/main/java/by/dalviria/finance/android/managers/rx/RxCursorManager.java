package by.dalviria.finance.android.managers.rx;

import android.database.Cursor;

import d.d.w;

public interface RxCursorManager {

    w<Cursor> getData();

    /**
     * In the base manager, the stored last update time in milliseconds.
     */
    long timestamp();
}
