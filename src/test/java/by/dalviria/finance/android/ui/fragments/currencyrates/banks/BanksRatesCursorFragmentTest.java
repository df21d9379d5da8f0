/*
 * Drives the app from the best-rates screen into the USD banks list and checks how tapping the
 * column headers orders the rows. Tapping buy orders them buy-descending, and that order is still
 * selected after leaving and reopening the screen. Tapping sell then orders them sell-ascending.
 * The bank names shown must equal the open banks the server reports for city 15800. The server's
 * clock is set to noon before the server starts and again before each test, so its answers do not
 * depend on when the test runs. openUsdBanks does the navigation, bankRows picks out the four-text
 * bank rows, and isSorted checks a column's direction.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ratesserver")
public class BanksRatesCursorFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.serverClockAtNoon();
        AppDriver.server();
    }

    @Before
    public void setClock() {
        AppDriver.serverClockAtNoon();
    }

    @Test
    public void aCurrencysOpenBanksComeSortedBySellAndTheSortingIsKept() {
        final Activity activity = AppDriver.launch();
        openUsdBanks(activity);

        final Set<String> openBanks = new HashSet<>();
        // This asks the server directly, without closed banks, to get the names the screen is
        // expected to show.
        for (JsonElement bank : AppDriver.ask("get_banks_rates", "{\"city_id\":15800,\"currenciesCodes\":[\"USD\"],\"showClosed\":false}").getAsJsonArray("exchangeRates")) {
            openBanks.add(bank.getAsJsonObject().getAsJsonObject("bank").get("name").getAsString());
        }
        // More than two banks are required so the sorting checks compare several rows, not a
        // trivial pair.
        assertTrue(openBanks.size() > 2);

        AppDriver.shownScreen(activity).getView().findViewById(R.id.buyRateHeader).performClick();
        // Column 2 is buy, and way -1 means each value must be no greater than the one before it.
        AppDriver.waitFor("banks by buy", () -> isSorted(bankRows(activity), 2, -1), 30000);

        // The sorting is kept when the screen is opened again.
        activity.onBackPressed();
        // After the back press, openUsdBanks waits for the best-rates screen again before tapping
        // USD.
        openUsdBanks(activity);
        assertTrue(AppDriver.shownScreen(activity).getView().findViewById(R.id.buyRateHeader).isSelected());
        AppDriver.waitFor("banks by buy again", () -> isSorted(bankRows(activity), 2, -1), 30000);

        AppDriver.shownScreen(activity).getView().findViewById(R.id.sellRateHeader).performClick();
        // Column 3 is sell, and way 1 means ascending order.
        AppDriver.waitFor("banks by sell", () -> isSorted(bankRows(activity), 3, 1), 30000);
        final Set<String> shown = new HashSet<>();
        for (List<String> row : bankRows(activity)) {
            shown.add(row.get(0));
        }
        // Comparing sets shows that no closed bank is listed and no open bank is missing;
        // duplicate names collapse and go unnoticed.
        assertEquals(openBanks, shown);
    }

    private static void openUsdBanks(Activity activity) {
        // Every step waits up to 30000 ms, because views and rows appear only after data loads.
        // The final wait also needs at least one bank row before returning.
        AppDriver.waitFor("best rates", () -> AppDriver.shownScreen(activity) instanceof BestRatesFragment
                && AppDriver.shownScreen(activity).getView() != null, 30000);
        final ListView bestRates = AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView);
        AppDriver.waitFor("USD", () -> AppDriver.rows(bestRates).size() > 0 && AppDriver.rows(bestRates).get(0).contains("USD"), 30000);
        AppDriver.tapRow(bestRates, 0);
        AppDriver.waitFor("the banks", () -> AppDriver.shownScreen(activity) instanceof BanksRatesCursorFragment
                && AppDriver.shownScreen(activity).getView() != null && !bankRows(activity).isEmpty(), 30000);
    }

    /** The bank rows: name, update time, buy, sell. */
    private static List<List<String>> bankRows(Activity activity) {
        final List<List<String>> banks = new ArrayList<>();
        for (List<String> row : AppDriver.rows(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView))) {
            // Only rows with exactly four texts count as banks, so rows with other shapes, such as
            // headers, are left out.
            if (row.size() == 4) {
                banks.add(row);
            }
        }
        return banks;
    }

    /** Whether the rows' values in this column go one way (1 up, -1 down), over more than one row. */
    private static boolean isSorted(List<List<String>> rows, int column, int way) {
        for (int i = 1; i < rows.size(); i++) {
            // Example: with way -1 and buys 2.95 then 2.97, compare gives 1, times -1 is -1, so
            // the check fails. Equal neighbours give 0 and pass.
            if (Double.compare(Double.parseDouble(rows.get(i).get(column)), Double.parseDouble(rows.get(i - 1).get(column))) * way < 0) {
                return false;
            }
        }
        // Zero or one row returns false, so waitFor keeps polling until at least two rows are
        // loaded.
        return rows.size() > 1;
    }
}
