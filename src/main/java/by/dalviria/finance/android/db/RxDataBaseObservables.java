package by.dalviria.finance.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import by.dalviria.shared.observable.InstanceProvider;

import d.d.w;
import d.d.z;

public class RxDataBaseObservables {
    public static w<Cursor> query(final InstanceProvider<Cursor> queryProvider) {
        return w.a((z<Cursor>) e -> {
            // Only SQLiteException is caught; other exceptions from the provider are not handled
            // here.
            try {
                e.a(queryProvider.getInstance());
            } catch (SQLiteException ex) {
                e.a(ex);
            }
        });
    }
}
