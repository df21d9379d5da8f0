/*
 * An RxJava Consumer that reports each throwable to the ErrorLogger helper and does nothing else,
 * so it can serve as an error handler.
 */
package by.dalviria.finance.android.functional;

import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.log.ErrorLogger;

import io.reactivex.functions.Consumer;

public class LogException implements Consumer<Throwable> {
    @Override
    public void accept(final Throwable throwable) {
        HelperLocator.getHelper(ErrorLogger.class).logException(throwable);
    }
}
