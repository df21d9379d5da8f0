/*
 * UI tests of the city screen reached from the side menu. Each test launches the app, waits for
 * best rates, and opens the city list through the menu item that shows the current city. It then
 * checks the list's grouping, the auto-detect switch, and what a chosen or detected city changes.
 * Helpers find cities in the sticky-header list by the item's city name and read the side menu's
 * rows to see its label. Every wait polls for up to 20 seconds, and chooseCity is public so other
 * tests can set a city the same way.
 */
package by.dalviria.finance.android.ui.fragments.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;
import ratesserver.RatesServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Set once for the class; the Brest test clears and reads its request log.
     */
    private static RatesServer mServer;

    @BeforeClass
    public static void startServer() {
        mServer = AppDriver.server();
    }

    @Test
    public void choosingACityChangesTheScreensDataAndTheMenuLabel() {
        final Activity activity = AppDriver.launch();
        // Waits until "USD" appears anywhere in the window, which marks the first screen as loaded
        // before the menu is used.
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);
        final StickyListHeadersListView list = openLocation(activity);

        // Main cities first, under their own header, then each region's cities under the region.
        final ListAdapter adapter = list.getAdapter();
        final String mainCities = activity.getString(R.string.header_main_cities);
        assertEquals(mainCities, item(adapter, 0).region().getName());
        // Walks the items in order and records a region each time the name changes. A region that
        // reappears after another one fails the add, so each region must form one unbroken block.
        // The main-cities name is the starting region and is added only if it shows up again
        // later.
        String region = mainCities;
        final java.util.Set<String> regionsSeen = new java.util.HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!item(adapter, i).region().getName().equals(region)) {
                region = item(adapter, i).region().getName();
                assertTrue("each region once, " + region, regionsSeen.add(region));
            }
        }
        // Six distinct region names follow the main-cities block.
        assertEquals(6, regionsSeen.size());

        // Auto-detect is on for a new user and greys the list; the user switches it off first.
        final View mask = AppDriver.shownScreen(activity).getView().findViewById(R.id.disable_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        AppDriver.shownScreen(activity).getView().findViewById(R.id.auto_detect).performClick();
        assertEquals(View.GONE, mask.getVisibility());
        clickCity(list, "Брест");

        // Once the choice is applied, the side-menu label changes from Минск to Брест. Only then
        // is the request log cleared, so it holds just the requests of the best-rates screen that
        // follows.
        AppDriver.waitFor("the menu item renamed", () -> menuHas(activity, "Брест") && !menuHas(activity, "Минск"), 20000);
        mServer.clearRequests();
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_best_rates));
        AppDriver.waitFor("best rates", () -> AppDriver.shownScreen(activity) instanceof BestRatesFragment
                && AppDriver.texts(AppDriver.shownScreen(activity).getView()).contains("USD"), 20000);
        boolean brest = false;
        for (RatesServer.Request request : mServer.getRequests()) {
            if (request.getAction().equals("get_best_rates")) {
                // Every get_best_rates request must carry city id 2202 in its JSON params, and at
                // least one such request must be made.
                assertTrue(request.getParams(), request.getParams().contains("\"city_id\":2202"));
                brest = true;
            }
        }
        assertTrue("best rates loaded for Brest", brest);
    }

    @Test
    public void autoDetectPicksTheCityNearTheDevice() {
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);
        // Places the device at latitude 52.44, longitude 30.98 before the city screen asks for it;
        // the test expects that point to resolve to Гомель.
        AppDriver.simulateLocation(activity, 52.44, 30.98);

        openLocation(activity);
        // Auto-detect is on: the screen asks for the location permission, and the user grants it.
        assertTrue(AppDriver.grantRequestedPermissions(activity).contains(Manifest.permission.ACCESS_COARSE_LOCATION));

        AppDriver.waitFor("Gomel detected", () -> menuHas(activity, "Гомель"), 20000);
    }

    /** Opens the city list from the side menu, switches auto-detect off and chooses the city. */
    public static void chooseCity(Activity activity, String name) {
        openLocation(activity);
        AppDriver.shownScreen(activity).getView().findViewById(R.id.auto_detect).performClick();
        clickCity(AppDriver.shownScreen(activity).getView().findViewById(R.id.list_view), name);
        AppDriver.waitFor("the menu item renamed", () -> menuHas(activity, name), 20000);
    }

    private static StickyListHeadersListView openLocation(Activity activity) {
        // Opens the list through the menu item titled Минск, so callers need Минск to be the
        // current city; after another city is chosen, the item carries that city's name instead.
        // The wait needs both the location fragment on screen and its list visible.
        AppDriver.openMenuItem(activity, "Минск");
        AppDriver.waitFor("the cities", () -> AppDriver.shownScreen(activity) instanceof LocationFragment
                && ((StickyListHeadersListView) AppDriver.shownScreen(activity).getView().findViewById(R.id.list_view))
                .getVisibility() == View.VISIBLE, 20000);
        return AppDriver.shownScreen(activity).getView().findViewById(R.id.list_view);
    }

    private static LocationItem item(ListAdapter adapter, int position) {
        return (LocationItem) adapter.getItem(position);
    }

    /**
     * Matches on the item's city name and clicks the row through the wrapped list, using a view
     * the adapter builds. It then lets the main looper run so the click's effects land; a missing
     * name fails the test.
     */
    private static void clickCity(StickyListHeadersListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item(list.getAdapter(), i).city().getName().equals(name)) {
                list.getWrappedList().performItemClick(list.getAdapter().getView(i, null, list.getWrappedList()), i, list.getAdapter().getItemId(i));
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no city " + name);
    }

    /**
     * Reads the fragment with id menuFragment, whose root view is a ListView. Each row's view is
     * built from the adapter, so rows scrolled out of sight are checked too.
     */
    private static boolean menuHas(Activity activity, String title) {
        final android.widget.ListView menu = (android.widget.ListView) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.menuFragment).getView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (AppDriver.texts(menu.getAdapter().getView(i, null, menu)).contains(title)) {
                return true;
            }
        }
        return false;
    }
}
