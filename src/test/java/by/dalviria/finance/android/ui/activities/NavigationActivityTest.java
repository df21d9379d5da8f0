/*
 * Robolectric tests drive the navigation activity through its side menu and toolbar buttons,
 * polling until the expected fragment is shown rather than sleeping. Each test launches the app
 * with AppDriver against a server started once per class. Screens are opened with clickMenuItem,
 * which first opens the drawer with openMenu and then clicks a group of the expandable menu list.
 * waitForScreen and the inline waits poll until the expected fragment type is both current and
 * resumed, so later findViewById calls see that screen's views. The first test also picks a city
 * and checks that the city menu item takes that city's name.
 */
package by.dalviria.finance.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.bestcrossrates.BestCrossRatesFragment;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;
import by.dalviria.finance.android.ui.fragments.charts.CurrenciesChartsFragment;
import by.dalviria.finance.android.ui.fragments.converter.base.ConvertersFragment;
import by.dalviria.finance.android.ui.fragments.credit.application.CreditApplicationFragment;
import by.dalviria.finance.android.ui.fragments.credit.online.OnlineCreditFragment;
import by.dalviria.finance.android.ui.fragments.location.LocationFragment;
import by.dalviria.finance.android.ui.fragments.location.LocationItem;
import by.dalviria.finance.android.ui.fragments.places.PlacesFragment;
import by.dalviria.finance.android.ui.fragments.ratesmap.RatesMapFragment;
import by.dalviria.finance.android.ui.fragments.settings.SettingsFragment;
import by.dalviria.finance.android.ui.fragments.settings.widget.WidgetSettingsFragment;
import by.dalviria.finance.android.ui.fragments.transfers.TransfersFragment;
import by.dalviria.shared.ui.menu.ItemInfo;
import by.dalviria.shared.ui.menu.SimpleMenuItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    /**
     * Milliseconds given to every AppDriver.waitFor call here.
     */
    private static final long TIMEOUT = 30000;

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Test
    public void eachMenuItemOpensItsScreenAndACityChangeRenamesTheCityItem() {
        final NavigationActivity activity = (NavigationActivity) AppDriver.launch();
        waitForScreen(activity, BestRatesFragment.class);

        // Only SimpleMenuItem entries are counted, in menu order, so this list must follow the
        // menu's fragment items exactly: adding, removing or moving one of them means editing this
        // list.
        final List<Class<?>> screens = Arrays.asList(BestRatesFragment.class, CurrenciesChartsFragment.class,
                RatesMapFragment.class, ConvertersFragment.class, BestCrossRatesFragment.class, PlacesFragment.class,
                OnlineCreditFragment.class, CreditApplicationFragment.class, TransfersFragment.class, LocationFragment.class,
                SettingsFragment.class);
        final List<ItemInfo> items = activity.getMenuItems();
        final List<Class<?>> opened = new ArrayList<>();
        // The index is the group position among all menu entries, including entries that are not
        // SimpleMenuItem, because clickMenuItem turns a group position into a list row.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof SimpleMenuItem) {
                // Keeping the old fragment makes the wait demand a new instance, so clicking the
                // first item while best rates is already shown must still replace the fragment.
                final Fragment before = activity.getCurrentFragment();
                clickMenuItem(activity, i);
                final Class<?> screen = ((SimpleMenuItem) items.get(i)).getFragmentClass();
                AppDriver.waitFor(screen.getSimpleName(), () -> activity.getCurrentFragment() != before
                        && screen.isInstance(activity.getCurrentFragment()) && activity.getCurrentFragment().isResumed(), TIMEOUT);
                opened.add(screen);
            }
        }
        // List equality checks both order and count, so a repeated or missing item fails here.
        assertEquals(screens, opened);

        // The city item opens the city list: choosing Брест renames the item.
        final int city = indexOfScreen(items, LocationFragment.class);
        clickMenuItem(activity, city);
        waitForScreen(activity, LocationFragment.class);
        // The adapter is read only after the city's name appears among the screen texts; read
        // sooner, it may not hold the city yet.
        AppDriver.waitFor("the cities", () -> screenTexts(activity).contains("Брест"), TIMEOUT);
        final StickyListHeadersListView cities = activity.findViewById(R.id.list_view);
        final ListAdapter adapter = cities.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((LocationItem) adapter.getItem(i)).city().getName().equals("Брест")) {
                // The wrapped list counts header views as rows, so the adapter index is shifted:
                // with one header, adapter item 3 is clicked as list position 4. Every adapter
                // item is cast to LocationItem, so any other item type would throw here.
                cities.getWrappedList().performItemClick(null, i + cities.getHeaderViewsCount(), i);
            }
        }
        // Lets the work queued by the click run before the menu is checked.
        AppDriver.idle();
        openMenu(activity);
        // Brings the city group into the list's rows so that its text can be read from the menu's
        // views.
        menu(activity).setSelectedGroup(city);
        AppDriver.idle();
        assertTrue(AppDriver.texts(menu(activity)).contains("Брест"));
        // Checks the menu's model as well as the drawn text, since either could change without the
        // other.
        assertEquals("Брест", ((SimpleMenuItem) activity.getMenuItems().get(city)).getTitle());
    }

    @Test
    public void switchingToAnItemShowsItsScreen() {
        final NavigationActivity activity = (NavigationActivity) AppDriver.launch();
        waitForScreen(activity, BestRatesFragment.class);

        // Best rates' toolbar Charts button
        activity.findViewById(R.id.item_charts).performClick();
        // The toolbar button switches screens without going through the side menu.
        waitForScreen(activity, CurrenciesChartsFragment.class);

        // Widget settings' Up goes to Settings
        clickMenuItem(activity, indexOfScreen(activity.getMenuItems(), SettingsFragment.class));
        waitForScreen(activity, SettingsFragment.class);
        // The widget settings row belongs to the settings screen's layout, which sits in the
        // activity's view tree, so the activity can find it.
        activity.findViewById(R.id.widget_settings).performClick();
        waitForScreen(activity, WidgetSettingsFragment.class);
        // On a stacked screen the same navigation button acts as Up; openMenu uses it to open the
        // drawer on a top-level screen.
        activity.findViewById(R.id.navigation_button).performClick();
        waitForScreen(activity, SettingsFragment.class);

        // A menu item opened from a stacked screen shows its own title
        activity.findViewById(R.id.widget_settings).performClick();
        waitForScreen(activity, WidgetSettingsFragment.class);
        // AppDriver picks the menu item by its title text, not by index.
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_best_rates));
        waitForScreen(activity, BestRatesFragment.class);
        // The title is looked up inside the toolbar, so this checks that the title left by the
        // stacked screen was replaced.
        assertEquals(activity.getString(R.string.menu_best_rates), ((TextView) activity.findViewById(R.id.toolbar).findViewById(R.id.title)).getText().toString());
    }

    /** Opens the side menu with the toolbar's menu button and clicks the item at the position. */
    private static void clickMenuItem(NavigationActivity activity, int position) {
        openMenu(activity);
        final ExpandableListView menu = menu(activity);
        // The group position is packed and then converted to a flat row: with every group
        // collapsed the two are equal, but each child of an expanded group above shifts the row by
        // one.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position)), position);
        AppDriver.idle();
    }

    private static void openMenu(NavigationActivity activity) {
        activity.findViewById(R.id.navigation_button).performClick();
        // The drawer slides in as frames are drawn, and Robolectric draws none by itself.
        final DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // A 1×1 bitmap is enough to draw on; what matters is that drawing runs the drawer's
        // animation.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        AppDriver.waitFor("the side menu", () -> {
            // Drawing inside the poll advances the drawer by one frame on each check until it
            // reports open.
            activity.getWindow().getDecorView().draw(canvas);
            return drawer.isDrawerOpen(menu(activity));
        }, TIMEOUT);
    }

    /** The menu fragment's view is its list, which takes the fragment's id. */
    private static ExpandableListView menu(NavigationActivity activity) {
        return activity.findViewById(R.id.menuFragment);
    }

    private static void waitForScreen(NavigationActivity activity, Class<?> screen) {
        // isInstance is false for a null fragment, so isResumed is never called on null.
        AppDriver.waitFor(screen.getSimpleName(), () -> screen.isInstance(activity.getCurrentFragment())
                && activity.getCurrentFragment().isResumed(), TIMEOUT);
    }

    private static int indexOfScreen(List<ItemInfo> items, Class<?> screen) {
        for (int i = 0; i < items.size(); i++) {
            // Classes are compared by identity and the first match wins; if nothing matches, the
            // AssertionError names the missing screen.
            if (items.get(i) instanceof SimpleMenuItem && ((SimpleMenuItem) items.get(i)).getFragmentClass() == screen) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " is not in the menu");
    }

    private static List<String> screenTexts(NavigationActivity activity) {
        // Only the primary fragment's container is read, so texts in the side menu are not counted
        // as screen texts.
        final View screen = activity.findViewById(R.id.primaryFragment);
        return AppDriver.texts(screen);
    }
}
