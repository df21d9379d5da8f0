/*
 * Opens the conversion-rates menu, picks the USD→EUR pair and checks the banks list against the
 * server's get_banks_cross_rates answer. The names and rates must match in the same order, and the
 * rates must never rise. It then opens one bank's two branches and checks their rates against the
 * server's per-place buy rates, sorted from highest down. Finally it sets a location and sorts the
 * branches by distance, nearest first. row finds a row by its first and third texts, and rows
 * keeps the rows with a given number of texts. Banks have three texts and branches have four.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.branches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.bestcrossrates.BestCrossRatesFragment;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BanksCrossRatesCursorFragment;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ratesserver")
public class BranchesCrossRatesCursorFragmentTest {

    @BeforeClass
    public static void startServer() {
        // The server's clock is fixed at noon before the server starts, and again before each
        // test, so its answers do not depend on when the test runs.
        AppDriver.serverClockAtNoon();
        AppDriver.server();
    }

    @Before
    public void setClock() {
        AppDriver.serverClockAtNoon();
    }

    @Test
    public void aPairsBanksAndABanksBranchesShowThePairsRateBestFirstOrNearestFirst() {
        final Activity activity = AppDriver.launch();
        // Only the fragment type is awaited here, because the next step opens the menu rather than
        // reading this screen.
        AppDriver.waitFor("best rates", () -> AppDriver.shownScreen(activity) instanceof BestRatesFragment, 30000);
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_conversion_rates));
        // The pair row is found by its first text USD and third text EUR; -1 keeps the wait
        // polling until that row is loaded.
        AppDriver.waitFor("the pairs", () -> AppDriver.shownScreen(activity) instanceof BestCrossRatesFragment
                && AppDriver.shownScreen(activity).getView() != null && row(activity, "USD", "EUR") >= 0, 30000);
        AppDriver.tapRow(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView), row(activity, "USD", "EUR"));
        // A null third text matches any row whose first text is the bank's name.
        AppDriver.waitFor("the banks", () -> AppDriver.shownScreen(activity) instanceof BanksCrossRatesCursorFragment
                && AppDriver.shownScreen(activity).getView() != null && row(activity, "Двина Банк", null) >= 0, 30000);

        // The pair's banks, best first as the server sends them, rates to four digits.
        final List<String> expected = new ArrayList<>();
        for (JsonElement bank : AppDriver.ask("get_banks_cross_rates", "{\"city_id\":15800,\"fromCurrency\":\"USD\",\"toCurrency\":\"EUR\"}").getAsJsonArray("exchangeRates")) {
            final JsonObject rate = bank.getAsJsonObject();
            // Building entries as name, space and the parsed double makes them comparable with the
            // screen's text: a shown "1.1200" and a JSON 1.12 both print as "1.12".
            expected.add(rate.getAsJsonObject("bank").get("name").getAsString() + " " + rate.get("rate").getAsDouble());
        }
        final List<String> banks = new ArrayList<>();
        // Rows with three texts are the bank rows, and their third text is the rate.
        for (List<String> row : rows(activity, 3)) {
            banks.add(row.get(0) + " " + Double.parseDouble(row.get(2)));
        }
        // More than two banks are required so the order checks compare several rows.
        assertTrue(banks.size() > 2);
        assertEquals(expected, banks);
        // Each shown rate must be no greater than the one before it, so the list runs best first
        // from the top.
        for (int i = 1; i < banks.size(); i++) {
            assertTrue(Double.parseDouble(rows(activity, 3).get(i).get(2)) <= Double.parseDouble(rows(activity, 3).get(i - 1).get(2)));
        }

        AppDriver.tapRow(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView), row(activity, "Двина Банк", null));
        AppDriver.waitFor("the branches", () -> AppDriver.shownScreen(activity) instanceof BranchesCrossRatesCursorFragment
                && AppDriver.shownScreen(activity).getView() != null && branchRows(activity).size() == 2, 30000);

        // The bank's two places in Minsk, best rate first.
        final List<Double> rates = new ArrayList<>();
        // The server is asked for the places with ids 300 and 301, and the first exchangeRates
        // entry's buyRate is taken for each.
        for (JsonElement place : AppDriver.ask("get_currency_rates", "{\"city_id\":15800,\"places\":[300,301],\"fromCurrency\":\"USD\",\"toCurrency\":\"EUR\",\"showClosed\":false}").getAsJsonArray("places")) {
            rates.add(place.getAsJsonObject().getAsJsonArray("exchangeRates").get(0).getAsJsonObject().get("buyRate").getAsDouble());
        }
        // Sorting from highest down gives the order the branches are expected to be shown in; the
        // fourth text of each branch row is its rate.
        rates.sort(Collections.reverseOrder());
        final List<Double> shown = new ArrayList<>();
        for (List<String> branch : branchRows(activity)) {
            shown.add(Double.parseDouble(branch.get(3)));
        }
        assertEquals(rates, shown);
        assertEquals("Обменный пункт №2", branchRows(activity).get(0).get(0));

        // By distance: the head office is the nearer one to the user.
        AppDriver.simulateLocation(activity, 53.925, 27.59);
        AppDriver.shownScreen(activity).getView().findViewById(R.id.branchNameHeader).performClick();
        // The returned permission set is not checked here; the call only grants whatever the
        // distance sort asked for.
        AppDriver.grantRequestedPermissions(activity);
        // The wait ends when the first row's name equals the bank's name, which the comment above
        // gives as the head office.
        AppDriver.waitFor("the branches nearest first", () -> branchRows(activity).size() == 2
                && branchRows(activity).get(0).get(0).equals("Двина Банк"), 30000);
        // A " • " in the second text shows that a distance is now printed in front of the address.
        assertTrue(branchRows(activity).get(0).get(1).contains(" • "));
    }

    /** The position of the first row that starts with this text, and has that one third if given. */
    private static int row(Activity activity, String first, String third) {
        final List<List<String>> rows = AppDriver.rows(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView));
        for (int i = 0; i < rows.size(); i++) {
            // Requiring more than two texts makes get(2) safe even when third is null.
            if (rows.get(i).size() > 2 && rows.get(i).get(0).equals(first) && (third == null || rows.get(i).get(2).equals(third))) {
                return i;
            }
        }
        return -1;
    }

    /** The branch rows: name, distance and address, update time, rate. */
    private static List<List<String>> branchRows(Activity activity) {
        return rows(activity, 4);
    }

    /** The rows of the shown list with this many texts: a bank's are name, update time, rate. */
    private static List<List<String>> rows(Activity activity, int texts) {
        final List<List<String>> rows = new ArrayList<>();
        for (List<String> row : AppDriver.rows(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView))) {
            // Only rows with exactly the given number of texts are kept, so rows of other shapes,
            // such as headers, drop out.
            if (row.size() == texts) {
                rows.add(row);
            }
        }
        return rows;
    }
}
