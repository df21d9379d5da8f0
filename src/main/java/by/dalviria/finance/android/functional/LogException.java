package by.dalviria.finance.android.functional;

import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.log.Logger2;

import d.d.e.f_2;

/**
 * Only logs the throwable; nothing is rethrown.
 */
public class LogException implements f_2<Throwable> {
    @Override
    public void accept(final Throwable throwable) {
        HelperLocator.getHelper(Logger2.class).logException(throwable);
    }
}
