/*
 * Fetches a helper registered with the TutApplication singleton, and throws IllegalStateException
 * when there is no such application instance or no helper is registered for the type.
 */
package by.dalviria.shared.util;

import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;

public class HelperLocator {

    public static <Helper> Helper getHelper(Class<Helper> helperType) {
        TutApplication application = TutApplication.getInstance();
        if (application == null) {
            throw new IllegalStateException("Application must implement " + TutApplication.class.getSimpleName());
        }
        Maybe<?> helper = application.getHelper(helperType);
        if (!helper.isPresent()) {
            throw new IllegalStateException("Helper not registered: " + helperType.getSimpleName());
        }
        // This cast is unchecked, so the result's type is only as right as the registration for
        // helperType.
        return (Helper) helper.get();
    }
}
