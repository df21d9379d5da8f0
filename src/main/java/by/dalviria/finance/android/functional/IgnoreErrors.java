/*
 * A Receiver for throwables that logs each one through the ErrorLogger helper and does nothing
 * more with it.
 */
package by.dalviria.finance.android.functional;

import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Receiver;

public class IgnoreErrors implements Receiver<Throwable> {
    @Override
    public void receive(final Throwable data) {
        HelperLocator.getHelper(ErrorLogger.class).logException(data);
    }
}
