/*
 * Launches the app through AppDriver while the rates server from AppDriver.server() runs, then
 * checks that the launcher activity is a NavigationActivity whose window comes to show the text
 * USD.
 */
package by.dalviria.finance.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import by.dalviria.finance.android.ui.activities.NavigationActivity;
import ratesserver.RatesServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static RatesServer mServer;

    @BeforeClass
    public static void startServer() {
        mServer = AppDriver.server();
    }

    @Test
    public void startsAtBestRatesWithTheServersCurrencies() {
        final Activity activity = AppDriver.launch();
        assertTrue(activity instanceof NavigationActivity);
        // The window's texts are polled until one of them is exactly USD; contains on the list
        // needs a whole element to match, not a substring.
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);
    }
}
