/*
 * Drives the app to the USD banks list, opens one bank's branches in Minsk and waits for its three
 * branch rows. It then sets a simulated location and taps the name header, which requests location
 * permission. Once the permission is granted, it waits until the shown distances run nearest
 * first. Finally it checks the first branch's name and that the header stays selected. bankRow
 * finds a bank's position, branchRows keeps the five-text rows, and distances turns each row's
 * distance text into metres.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.branches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;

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
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;
import by.dalviria.finance.android.ui.fragments.currencyrates.banks.BanksRatesCursorFragment;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ratesserver")
public class BranchesRatesCursorFragmentTest {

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
    public void aBanksBranchesSortedByDistanceComeNearestFirst() {
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.shownScreen(activity) instanceof BestRatesFragment
                && AppDriver.shownScreen(activity).getView() != null, 30000);
        final ListView bestRates = AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView);
        AppDriver.waitFor("USD", () -> AppDriver.rows(bestRates).size() > 0 && AppDriver.rows(bestRates).get(0).contains("USD"), 30000);
        AppDriver.tapRow(bestRates, 0);
        // bankRow returns -1 until the named bank is listed, so the wait also covers the rows
        // filling in after the fragment is shown.
        AppDriver.waitFor("the banks", () -> AppDriver.shownScreen(activity) instanceof BanksRatesCursorFragment
                && AppDriver.shownScreen(activity).getView() != null && bankRow(activity, "Банк Полесье") >= 0, 30000);
        // The row index is looked up again at tap time because the list may have changed since the
        // wait.
        AppDriver.tapRow(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView), bankRow(activity, "Банк Полесье"));
        // The bank's three open places in Minsk, cheapest sell first: the station exchange office
        // is the farthest but one from the user set below, the head office the farthest.
        AppDriver.waitFor("the branches", () -> AppDriver.shownScreen(activity) instanceof BranchesRatesCursorFragment
                && AppDriver.shownScreen(activity).getView() != null && branchRows(activity).size() == 3, 30000);

        // The location is set before the header tap so the distances are measured from these
        // coordinates.
        AppDriver.simulateLocation(activity, 53.916, 27.528);

        // Distance order asks for the permission; the user grants it.
        AppDriver.shownScreen(activity).getView().findViewById(R.id.branchNameHeader).performClick();
        // grantRequestedPermissions grants what the app asked for and returns those permissions;
        // coarse location must be among them.
        assertTrue(AppDriver.grantRequestedPermissions(activity).contains(Manifest.permission.ACCESS_COARSE_LOCATION));

        // This passes only when the parsed distances never decrease and all three rows have one. A
        // row without a parsable distance lowers the count, so polling continues.
        AppDriver.waitFor("the branches nearest first", () -> {
            final List<Double> distances = distances(branchRows(activity));
            for (int i = 1; i < distances.size(); i++) {
                if (distances.get(i) < distances.get(i - 1)) {
                    return false;
                }
            }
            return distances.size() == 3;
        }, 30000);
        assertEquals("Отделение №1", branchRows(activity).get(0).get(0));
        assertTrue(AppDriver.shownScreen(activity).getView().findViewById(R.id.branchNameHeader).isSelected());
    }

    /**
     * List.contains compares whole texts, so this gives the first row with a text exactly equal to
     * name, or -1 if there is none.
     */
    private static int bankRow(Activity activity, String name) {
        final List<List<String>> rows = AppDriver.rows(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView));
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The branch rows: name, distance and address, update time, buy, sell. */
    private static List<List<String>> branchRows(Activity activity) {
        final List<List<String>> branches = new ArrayList<>();
        for (List<String> row : AppDriver.rows(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView))) {
            // Only rows with exactly five texts are kept as branch rows.
            if (row.size() == 5) {
                branches.add(row);
            }
        }
        return branches;
    }

    /** The shown distances in metres ("65 м", "2.04 км • address"); rows without one are left out. */
    private static List<Double> distances(List<List<String>> rows) {
        final List<Double> distances = new ArrayList<>();
        for (List<String> row : rows) {
            // For example, "2.04 км • address" splits on " • " to "2.04 км", then on the space to
            // ["2.04", "км"], giving 2040.0. "65 м" gives 65.0, and any other shape is skipped.
            final String[] parts = row.get(1).split(" • ")[0].split(" ");
            if (parts.length == 2 && parts[1].equals("км")) {
                distances.add(Double.parseDouble(parts[0]) * 1000);
            } else if (parts.length == 2 && parts[1].equals("м")) {
                distances.add(Double.parseDouble(parts[0]));
            }
        }
        return distances;
    }
}
