/*
 * An RxJava Consumer that casts each accepted item to Throwable and passes it to the ErrorLogger,
 * which is fetched from HelperLocator at report time.
 */
package by.dalviria.shared.rx.errors;

import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.HelperLocator;

import io.reactivex.functions.Consumer;

/**
 * Reports accepted errors to the logger
 *
 */
public class ErrorConsumer implements Consumer {
    private final Throwable error;

    @Override
    public void accept(Object o) throws Exception {
        // An item that is not a Throwable fails here with ClassCastException.
        report((Throwable)o);
    }

    public ErrorConsumer(final Throwable error) {
        this.error = error;
    }

    public void report(final Throwable e) {
        final ErrorLogger logger = HelperLocator.getHelper(ErrorLogger.class);
        logger.logException(e);
    }
}
