/*
 * A Robolectric test checks that the USD row on the best rates screen matches the buy, sell and
 * national bank rates from a direct server query. It also checks that the footer asks the server
 * again and that the charts menu item opens the charts screen. The server clock is set to noon
 * before the server starts and again before each test, so the app and the direct query see the
 * same clock time. usdRow reads the rendered rows of the list and returns the first one that
 * starts with USD.
 */
package by.dalviria.finance.android.ui.fragments.bestrates;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.charts.CurrenciesChartsFragment;
import ratesserver.RatesServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ratesserver")
public class BestRatesFragmentTest {
    /**
     * Kept for the whole class so the reload check can clear and read the requests the server has
     * recorded.
     */
    private static RatesServer mServer;

    @BeforeClass
    public static void startServer() {
        AppDriver.serverClockAtNoon();
        mServer = AppDriver.server();
    }

    @Before
    public void setClock() {
        AppDriver.serverClockAtNoon();
    }

    @Test
    public void showsTheServersBestBuyAndSellReloadsThemAndOpensCharts() {
        final Activity activity = AppDriver.launch();
        // Waits until the USD row has been drawn, not just until the fragment exists, so the row
        // is ready to read.
        AppDriver.waitFor("best rates", () -> AppDriver.shownScreen(activity) instanceof BestRatesFragment
                && AppDriver.shownScreen(activity).getView() != null && usdRow(activity) != null, 30000);

        JsonObject best = null;
        // The last USD entry wins; if none is present, best stays null and the first get below
        // throws.
        for (JsonElement rate : AppDriver.ask("get_best_rates", "{\"city_id\":15800}").getAsJsonArray("exchangeRates")) {
            if (rate.getAsJsonObject().get("currencyCode").getAsString().equals("USD")) {
                best = rate.getAsJsonObject();
            }
        }
        // The row reads: code, amount, buy, sell, NB rate...
        final List<String> row = usdRow(activity);
        // Each value is parsed from the row and compared within 0.00005, which allows a value
        // shown with four decimals.
        assertEquals(best.get("buy").getAsDouble(), Double.parseDouble(row.get(2)), 0.00005);
        assertEquals(best.get("sell").getAsDouble(), Double.parseDouble(row.get(3)), 0.00005);
        assertEquals(best.get("nb").getAsDouble(), Double.parseDouble(row.get(4)), 0.00005);

        // Only requests made after this point can satisfy the wait below.
        mServer.clearRequests();
        AppDriver.shownScreen(activity).getView().findViewById(R.id.footer_parent).performClick();
        AppDriver.waitFor("best rates asked again", () -> mServer.getRequests().stream()
                .anyMatch(request -> request.getAction().equals("get_best_rates")), 30000);

        // The activity's shadow invokes the options item directly, with no toolbar view involved.
        Shadows.shadowOf(activity).clickMenuItem(R.id.item_charts);
        AppDriver.waitFor("charts", () -> AppDriver.shownScreen(activity) instanceof CurrenciesChartsFragment, 30000);
    }

    private static List<String> usdRow(Activity activity) {
        final ListView list = AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView);
        for (List<String> row : AppDriver.rows(list)) {
            // Rows with no texts are skipped before the first text is read.
            if (!row.isEmpty() && row.get(0).equals("USD")) {
                return row;
            }
        }
        return null;
    }
}
