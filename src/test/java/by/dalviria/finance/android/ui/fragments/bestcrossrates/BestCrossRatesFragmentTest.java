/*
 * A Robolectric test checks that the best cross rates screen shows the same rates as a direct
 * server query made with AppDriver.ask, and that its footer asks the server again. The server
 * clock is set to noon before the server starts and again before each test, so the app's request
 * and the direct query see the same clock time. The rates server's package is instrumented so
 * Robolectric loads those classes itself. pairRow reads the rendered list rows and finds a pair by
 * its from and to codes.
 */
package by.dalviria.finance.android.ui.fragments.bestcrossrates;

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
import org.robolectric.annotation.Config;

import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;
import ratesserver.RatesServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ratesserver")
public class BestCrossRatesFragmentTest {
    /**
     * Kept for the whole class so the test can clear and inspect the requests the server has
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
    public void showsEachPairsBestCrossRateFromTheServerAndReloadsThem() {
        final Activity activity = AppDriver.launch();
        // Best rates is the first screen, so the test waits for it before using the menu.
        AppDriver.waitFor("best rates", () -> AppDriver.shownScreen(activity) instanceof BestRatesFragment, 30000);
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_conversion_rates));
        // Waiting for the EUR to USD row, and not just the fragment, makes sure the list has been
        // filled from the server.
        AppDriver.waitFor("the pairs", () -> AppDriver.shownScreen(activity) instanceof BestCrossRatesFragment
                && AppDriver.shownScreen(activity).getView() != null && pairRow(activity, "EUR", "USD") != null, 30000);

        final JsonObject answer = AppDriver.ask("get_best_cross_rates", "{\"city_id\":15800}");
        for (String[] pair : new String[][]{{"USD", "EUR"}, {"EUR", "USD"}}) {
            // If the answer lacks the pair, best stays NaN and the comparison with a number read
            // from the row fails.
            double best = Double.NaN;
            for (JsonElement rate : answer.getAsJsonArray("exchangeRates")) {
                final JsonObject cross = rate.getAsJsonObject();
                // If the answer lists a pair more than once, the last entry wins.
                if (cross.get("fromCurrencyCode").getAsString().equals(pair[0]) && cross.get("toCurrencyCode").getAsString().equals(pair[1])) {
                    best = cross.get("rate").getAsDouble();
                }
            }
            // The row reads: from, separator, to, rate.
            assertEquals(best, Double.parseDouble(pairRow(activity, pair[0], pair[1]).get(3)), 0.00005);
        }

        // Clearing first means the wait below can match only a request made after the footer
        // click.
        mServer.clearRequests();
        AppDriver.shownScreen(activity).getView().findViewById(R.id.footer_parent).performClick();
        AppDriver.waitFor("best cross rates asked again", () -> mServer.getRequests().stream()
                .anyMatch(request -> request.getAction().equals("get_best_cross_rates")), 30000);
    }

    private static List<String> pairRow(Activity activity, String from, String to) {
        final ListView list = AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView);
        for (List<String> row : AppDriver.rows(list)) {
            // Requiring exactly four texts skips rows of any other shape, such as headers.
            if (row.size() == 4 && row.get(0).equals(from) && row.get(2).equals(to)) {
                return row;
            }
        }
        return null;
    }
}
