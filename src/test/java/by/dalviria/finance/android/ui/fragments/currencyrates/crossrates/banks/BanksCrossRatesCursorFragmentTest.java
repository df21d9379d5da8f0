package by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.util.ArrayList;
import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.bestcrossrates.BestCrossRatesFragment;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ratesserver")
public class BanksCrossRatesCursorFragmentTest {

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
    public void aPairsBanksComeBestFirst() {
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.shownScreen(activity) instanceof BestRatesFragment, 30000);
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_conversion_rates));
        AppDriver.waitFor("the pairs", () -> AppDriver.shownScreen(activity) instanceof BestCrossRatesFragment
                && AppDriver.shownScreen(activity).getView() != null && pairRow(activity, "EUR", "USD") >= 0, 30000);
        AppDriver.tapRow(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView), pairRow(activity, "EUR", "USD"));
        AppDriver.waitFor("the banks", () -> AppDriver.shownScreen(activity) instanceof BanksCrossRatesCursorFragment
                && AppDriver.shownScreen(activity).getView() != null && !bankRows(activity).isEmpty(), 30000);

        final List<String> expected = new ArrayList<>();
        for (JsonElement bank : AppDriver.ask("get_banks_cross_rates", "{\"city_id\":15800,\"fromCurrency\":\"EUR\",\"toCurrency\":\"USD\"}").getAsJsonArray("exchangeRates")) {
            final JsonObject rate = bank.getAsJsonObject();
            expected.add(rate.getAsJsonObject("bank").get("name").getAsString() + " " + rate.get("rate").getAsDouble());
        }
        final List<String> shown = new ArrayList<>();
        for (List<String> row : bankRows(activity)) {
            shown.add(row.get(0) + " " + Double.parseDouble(row.get(2)));
        }
        assertTrue(shown.size() > 2);
        // The server sends them best first, rates to four digits.
        assertEquals(expected, shown);
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(Double.parseDouble(bankRows(activity).get(i).get(2)) <= Double.parseDouble(bankRows(activity).get(i - 1).get(2)));
        }
    }

    private static int pairRow(Activity activity, String from, String to) {
        final List<List<String>> rows = AppDriver.rows(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView));
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).size() == 4 && rows.get(i).get(0).equals(from) && rows.get(i).get(2).equals(to)) {
                return i;
            }
        }
        return -1;
    }

    /** The bank rows: name, update time, rate. */
    private static List<List<String>> bankRows(Activity activity) {
        final List<List<String>> banks = new ArrayList<>();
        for (List<String> row : AppDriver.rows(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView))) {
            if (row.size() == 3) {
                banks.add(row);
            }
        }
        return banks;
    }
}
