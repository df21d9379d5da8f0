/*
 * Wraps a query provider in a Single that runs the provider only on subscription, emits the
 * resulting cursor, and turns an SQLiteException into an error signal.
 */
package by.dalviria.finance.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import by.dalviria.shared.observable.InstanceProvider;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

public class RxDataBaseObservables {
    public static Single<Cursor> query(final InstanceProvider<Cursor> queryProvider) {
        return Single.create((SingleOnSubscribe<Cursor>) e -> {
            try {
                e.onSuccess(queryProvider.getInstance());
            } catch (SQLiteException ex) {
                e.onError(ex);
            }
        });
    }
}
