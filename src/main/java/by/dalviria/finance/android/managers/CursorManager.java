/*
 * Contract for sources that deliver data as a Cursor and report their last sync time.
 */
package by.dalviria.finance.android.managers;

import android.database.Cursor;

import by.dalviria.shared.observable.Receiver;

public interface CursorManager {
    long timestamp();

    void getData(Receiver<Cursor> resultReceiver, Receiver<Throwable> errorsHandler, boolean forceRefresh);
}
