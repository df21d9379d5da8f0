/*
 * Contract for sources that deliver typed data, report their last sync time and return the started
 * Operation wrapped in Maybe.
 */
package by.dalviria.finance.android.managers;

import by.dalviria.finance.android.operations.Operation;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

public interface DataManager<Data> {
    long timestamp();

    Maybe<Operation> getData(Receiver<Data> resultReceiver, boolean forceRefresh);
}
