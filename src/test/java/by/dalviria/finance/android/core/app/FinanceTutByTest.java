/*
 * Checks that Robolectric builds the application as a FinanceTutBy and that
 * TutApplication.getInstance() returns that same object. It then checks that HelperLocator gives
 * out a helper of the right type for each class listed. The Config helper must be the very object
 * that the application's getConfig() returns.
 */
package by.dalviria.finance.android.core.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import by.dalviria.finance.android.core.service.FinanceApi;
import by.dalviria.firebase.NotificationHandler;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.device.LaunchStorage;
import by.dalviria.shared.dispatch.Registrar;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.HelperLocator;

@RunWith(RobolectricTestRunner.class)
public class FinanceTutByTest {

    @Test
    public void startsFromTheManifestWithEveryHelperTheCodeLooksUp() {
        final Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof FinanceTutBy);
        assertSame(application, TutApplication.getInstance());
        // The classes the code passes to HelperLocator.getHelper.
        for (Class<?> helper : Arrays.asList(Config.class, FinanceApi.class, LaunchStorage.class, ErrorLogger.class,
                NotificationHandler.class, Registrar.class, Tracker.class)) {
            // The class's simple name is the failure message, so a helper that is missing or of
            // the wrong type names itself; isInstance is also false for a null helper.
            assertTrue(helper.getSimpleName(), helper.isInstance(HelperLocator.getHelper(helper)));
        }
        // assertSame checks identity, not equality, so a second Config held by the locator would
        // fail here even if it were equal.
        assertSame(((FinanceTutBy) application).getConfig(), HelperLocator.getHelper(Config.class));
    }
}
