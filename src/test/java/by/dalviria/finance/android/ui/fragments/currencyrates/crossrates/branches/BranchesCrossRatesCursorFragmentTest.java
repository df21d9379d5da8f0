package by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.branches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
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
        AppDriver.serverClockAtNoon();
        AppDriver.server();
    }

    @Before
    public void setClock() {
        AppDriver.serverClockAtNoon();
    }

    @Test
    public void aBanksBranchesShowThePairsRateBestFirstOrNearestFirst() {
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.shownScreen(activity) instanceof BestRatesFragment, 30000);
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_conversion_rates));
        AppDriver.waitFor("the pairs", () -> AppDriver.shownScreen(activity) instanceof BestCrossRatesFragment
                && AppDriver.shownScreen(activity).getView() != null && row(activity, "USD", "EUR") >= 0, 30000);
        AppDriver.tapRow(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView), row(activity, "USD", "EUR"));
        AppDriver.waitFor("the banks", () -> AppDriver.shownScreen(activity) instanceof BanksCrossRatesCursorFragment
                && AppDriver.shownScreen(activity).getView() != null && row(activity, "Двина Банк", null) >= 0, 30000);
        AppDriver.tapRow(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView), row(activity, "Двина Банк", null));
        AppDriver.waitFor("the branches", () -> AppDriver.shownScreen(activity) instanceof BranchesCrossRatesCursorFragment
                && AppDriver.shownScreen(activity).getView() != null && branchRows(activity).size() == 2, 30000);

        // The bank's two places in Minsk, best rate first.
        final List<Double> rates = new ArrayList<>();
        for (JsonElement place : AppDriver.ask("get_currency_rates", "{\"city_id\":15800,\"places\":[300,301],\"fromCurrency\":\"USD\",\"toCurrency\":\"EUR\",\"showClosed\":false}").getAsJsonArray("places")) {
            rates.add(place.getAsJsonObject().getAsJsonArray("exchangeRates").get(0).getAsJsonObject().get("buyRate").getAsDouble());
        }
        rates.sort(Collections.reverseOrder());
        final List<Double> shown = new ArrayList<>();
        for (List<String> branch : branchRows(activity)) {
            shown.add(Double.parseDouble(branch.get(3)));
        }
        assertEquals(rates, shown);
        assertEquals("Обменный пункт №2", branchRows(activity).get(0).get(0));

        // By distance: the head office is the nearer one to the user.
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        final Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(53.925);
        location.setLongitude(27.59);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Shadows.shadowOf(locationManager).simulateLocation(location);
        AppDriver.shownScreen(activity).getView().findViewById(R.id.branchNameHeader).performClick();
        AppDriver.waitFor("the permission request", () -> Shadows.shadowOf(activity).getLastRequestedPermission() != null, 30000);
        final ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        final int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        AppDriver.waitFor("the branches nearest first", () -> branchRows(activity).size() == 2
                && branchRows(activity).get(0).get(0).equals("Двина Банк"), 30000);
        assertTrue(branchRows(activity).get(0).get(1).contains(" • "));
    }

    /** The position of the first row that starts with this text, and has that one third if given. */
    private static int row(Activity activity, String first, String third) {
        final List<List<String>> rows = AppDriver.rows(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView));
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).size() > 2 && rows.get(i).get(0).equals(first) && (third == null || rows.get(i).get(2).equals(third))) {
                return i;
            }
        }
        return -1;
    }

    /** The branch rows: name, distance and address, update time, rate. */
    private static List<List<String>> branchRows(Activity activity) {
        final List<List<String>> branches = new ArrayList<>();
        for (List<String> row : AppDriver.rows(AppDriver.shownScreen(activity).getView().findViewById(R.id.ratesListView))) {
            if (row.size() == 4) {
                branches.add(row);
            }
        }
        return branches;
    }
}
