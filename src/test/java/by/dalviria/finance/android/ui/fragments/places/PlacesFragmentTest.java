/*
 * Drives the Places screen against the test server, as a new user sees it. It opens the screen
 * from the side menu, reads the branch and ATM lists, applies the bank and services filter, and
 * works the map's clusters, markers and info window. Static helpers read the state back from
 * views: list rows as name, address and distance strings, dialog choices as checkable items, and
 * map markers by their content description. Tests that check distances call locateAt before
 * launching, and openPlaces returns only once the branches list has rows. Waits poll for up to 30
 * seconds.
 */
package by.dalviria.finance.android.ui.fragments.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.places.list.AtmsListFragment;
import by.dalviria.finance.android.ui.fragments.places.list.BranchesListFragment;
import by.dalviria.finance.android.ui.fragments.places.list.PlacesListFragment;
import by.dalviria.finance.android.ui.widget.CheckableItem;

/**
 * Menu Places as a new user sees it: the branches list, its filter, and the map.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Test
    public void listsShowTheCitysBranchesAndAtmsNearestFirst() {
        // Sets the location before launch so the lists can measure distances from it.
        locateAt(53.887, 27.548);
        final Activity activity = openPlaces();
        // Rows can appear before their distances are filled in. Waiting for the second row's
        // distance text keeps the order and distance checks stable.
        AppDriver.waitFor("the distances", () -> rows(activity).size() > 2 && !rows(activity).get(1)[2].isEmpty(), 30000);
        // The first branch is where the user stands; the next lie 0.4 and 2 km to the north.
        final List<String[]> rows = rows(activity);
        assertEquals(Arrays.asList("Сож-Инвест Банк", "ул. Московская, 22", ""), Arrays.asList(rows.get(0)));
        assertEquals(Arrays.asList("Банк Полесье", "ул. Бобруйская, 6, здание вокзала", "463 м"), Arrays.asList(rows.get(1)));
        assertEquals(Arrays.asList("Банк Полесье", "ул. Немига, 5", "2.03 км"), Arrays.asList(rows.get(2)));

        // Among the views under the sliding tabs, the first that has a click listener and whose
        // texts include Банкоматы is the ATM tab.
        AppDriver.findViews(activity.findViewById(R.id.sliding_tabs), View.class).stream()
                .filter(tab -> tab.hasOnClickListeners() && AppDriver.texts(tab).contains("Банкоматы")).findFirst().get().performClick();
        // The ATM list is read through its own fragment class, and exactly three rows are
        // expected.
        AppDriver.waitFor("the ATMs", () -> rows(activity, AtmsListFragment.class).size() == 3, 30000);
        assertEquals(Arrays.asList("Неман-Банк", "пр-т Победителей, 9, торговый центр", "2.42 км"),
                Arrays.asList(rows(activity, AtmsListFragment.class).get(0)));
    }

    @Test
    public void filterByBankLeavesThatBanksPlaces() {
        final Activity activity = openPlaces();
        activity.findViewById(R.id.item_filter).performClick();
        AppDriver.waitFor("the banks", () -> isShown(activity, R.id.bank_filter) && isShown(activity, R.id.services_filter_spinner), 30000);
        // The test expects the actions bar hidden until a choice differs from the starting filter.
        assertEquals(View.GONE, activity.findViewById(R.id.actions).getVisibility());

        // The services popup opens again with the service chosen before.
        activity.findViewById(R.id.services_filter_spinner).performClick();
        AppDriver.idle();
        // Ticks a service and applies it. Reopening the popup must show it still ticked, and
        // unticking it and applying again returns the filter to where it started.
        check(ShadowDialog.getLatestDialog(), "Кредиты").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.filter_choiser_apply).performClick();
        activity.findViewById(R.id.services_filter_spinner).performClick();
        AppDriver.idle();
        assertTrue(check(ShadowDialog.getLatestDialog(), "Кредиты").isChecked());
        check(ShadowDialog.getLatestDialog(), "Кредиты").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.filter_choiser_apply).performClick();
        AppDriver.idle();
        // After that round trip the actions bar is still hidden, because the choices match the
        // starting ones again.
        assertEquals(View.GONE, activity.findViewById(R.id.actions).getVisibility());

        // All banks are ticked until the user picks one.
        activity.findViewById(R.id.bank_filter).performClick();
        AppDriver.idle();
        final Dialog banks = ShadowDialog.getLatestDialog();
        assertTrue(check(banks, "Все банки").isChecked() && check(banks, "Неман-Банк").isChecked());
        // Unticks "all banks" first. The next click then leaves the one bank as the only choice,
        // as the two rows of that bank checked below show.
        check(banks, "Все банки").performClick();
        AppDriver.idle();
        check(banks, "Неман-Банк").performClick();
        banks.findViewById(R.id.filter_choiser_apply).performClick();
        AppDriver.idle();
        // A changed choice shows the actions bar, and its apply button reloads the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actions).getVisibility());
        activity.findViewById(R.id.apply).performClick();

        // Only the first two columns are compared, since this test sets no location for distances.
        AppDriver.waitFor("Неман-Банк's branches", () -> rows(activity).size() == 2, 30000);
        assertEquals(Arrays.asList("Неман-Банк", "ул. Кальварийская, 17"), Arrays.asList(rows(activity).get(0)).subList(0, 2));
        assertEquals(Arrays.asList("Неман-Банк", "пр-т Победителей, 9"), Arrays.asList(rows(activity).get(1)).subList(0, 2));
    }

    @Test
    public void mapClustersZoomInAndAMarkersInfoWindowOpensTheBranch() {
        locateAt(53.887, 27.548);
        final Activity activity = openPlaces();
        // A tap on the map opens it over the list, with its controls.
        activity.findViewById(R.id.disable_mask).performClick();
        AppDriver.waitFor("the open map", () -> {
            final View decor = activity.getWindow().getDecorView();
            // Each poll draws the whole window into an offscreen bitmap of its size, so its views
            // go through a draw pass before the controls are checked.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            return isShown(activity, R.id.controls);
        }, 30000);
        // Four quick taps: the map reports one camera change, at zoom 11.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.zoom_out).performClick();
        }
        // Clusters appear as map children whose description is "cluster".
        AppDriver.waitFor("a cluster", () -> markers(activity).contains("cluster"), 30000);

        // Branches 100 and 101 share a cluster, as do 102, 200 and 201.
        marker(activity, "cluster").performClick();
        // Either cluster may be the one clicked, so the wait accepts either group's markers.
        AppDriver.waitFor("the cluster's branches", () -> markers(activity).containsAll(Arrays.asList("100", "101"))
                || markers(activity).containsAll(Arrays.asList("102", "200", "201")), 30000);

        // Picks a branch from whichever group opened, along with the texts its info window must
        // show.
        final String title = markers(activity).contains("101") ? "101" : "201";
        marker(activity, title).performClick();
        AppDriver.idle();
        final View window = infoWindow(activity);
        final List<String> branch = title.equals("101")
                ? Arrays.asList("Банк Полесье", "Отделение №1", "ул. Немига, 5")
                : Arrays.asList("Неман-Банк", "Отделение №4", "пр-т Победителей, 9");
        assertEquals(branch, AppDriver.texts(window).subList(0, 3));
        // The window holds four texts in all; only the first three are fixed.
        assertEquals(4, AppDriver.texts(window).size());

        // Clicking the window opens the branch screen, recognised by its work-time block and by
        // the office and address texts.
        window.performClick();
        AppDriver.waitFor("the branch screen", () -> isShown(activity, R.id.work_time_parent)
                && AppDriver.texts(activity.findViewById(R.id.scroll_view)).containsAll(branch.subList(1, 3)), 30000);
    }

    /** The device knows its location at the point, and the app may read it. */
    public static void locateAt(double latitude, double longitude) {
        final Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Starts the app and opens menu Places at its branches list. */
    public static Activity openPlaces() {
        // Each call launches a new activity.
        final Activity activity = AppDriver.launch();
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_places));
        AppDriver.waitFor("the branches", () -> !rows(activity).isEmpty(), 30000);
        return activity;
    }

    /** The shown rows of the branches list: name, address and distance. */
    public static List<String[]> rows(Activity activity) {
        return rows(activity, BranchesListFragment.class);
    }

    /**
     * Returns an empty list while the primary fragment is not a PlacesFragment or has no view.
     * Among its child fragments, only those of the given class whose list is shown are read. Only
     * the row views currently attached to the ListView are read, not every adapter item.
     */
    private static List<String[]> rows(Activity activity, Class<? extends PlacesListFragment> tab) {
        final List<String[]> rows = new ArrayList<>();
        final Fragment places = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.primaryFragment);
        if (!(places instanceof PlacesFragment) || places.getView() == null) {
            return rows;
        }
        for (Fragment list : places.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(list) && list.getView() != null && list.getView().findViewById(R.id.listView).isShown()) {
                final ListView view = list.getView().findViewById(R.id.listView);
                for (int i = 0; i < view.getChildCount(); i++) {
                    final View row = view.getChildAt(i);
                    rows.add(new String[] {text(row, R.id.title), text(row, R.id.address), text(row, R.id.distance)});
                }
            }
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns false both for an id that isn't found and for a view that isn't shown.
     */
    private static boolean isShown(Activity activity, int id) {
        final View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Returns the first checkable item in the dialog's window whose texts include the title, and
     * fails the test when none does.
     */
    private static CheckableItem check(Dialog dialog, String title) {
        for (CheckableItem item : AppDriver.findViews(dialog.getWindow().getDecorView(), CheckableItem.class)) {
            if (AppDriver.texts(item).contains(title)) {
                return item;
            }
        }
        throw new AssertionError("no choice " + title);
    }

    /** The titles of the map's markers: a place's id, or "cluster". */
    static List<String> markers(Activity activity) {
        final List<String> titles = new ArrayList<>();
        for (MapView map : AppDriver.findViews(activity.getWindow().getDecorView(), MapView.class)) {
            for (int i = 0; i < map.getChildCount(); i++) {
                if (map.getChildAt(i).getContentDescription() != null) {
                    titles.add(map.getChildAt(i).getContentDescription().toString());
                }
            }
        }
        return titles;
    }

    static View marker(Activity activity, String title) {
        for (MapView map : AppDriver.findViews(activity.getWindow().getDecorView(), MapView.class)) {
            for (int i = 0; i < map.getChildCount(); i++) {
                // String.valueOf turns a missing description into "null", so such children match
                // only that text; the first match in view order is returned.
                if (title.contentEquals(String.valueOf(map.getChildAt(i).getContentDescription()))) {
                    return map.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** The open info window: the map's view that is no marker. */
    static View infoWindow(Activity activity) {
        for (MapView map : AppDriver.findViews(activity.getWindow().getDecorView(), MapView.class)) {
            for (int i = 0; i < map.getChildCount(); i++) {
                if (map.getChildAt(i).getContentDescription() == null) {
                    return map.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no info window");
    }
}
