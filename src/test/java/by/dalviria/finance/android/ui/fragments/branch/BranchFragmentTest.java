/*
 * A Robolectric test reaches a branch screen from the places list, using PlacesFragmentTest
 * helpers to fix the device position and open the list. From the branch screen it opens the week's
 * hours, the rates and the services by clicking their rows. back leaves each sub-screen by waiting
 * until a given row of the branch screen is shown again. Rates are compared with a direct server
 * query made through AppDriver.ask, and the call is checked as the ACTION_CALL intent started
 * after the CALL_PHONE permission is granted.
 */
package by.dalviria.finance.android.ui.fragments.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.places.PlacesFragmentTest;
import by.dalviria.shared.util.PriceFormatter;
import ratesserver.RatesServer;

/**
 * The branch screen opened from the places list: details, the week's hours, the rates, the
 * services and a call.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchFragmentTest {
    /**
     * Kept so the rates reload can be seen among the requests the server has recorded.
     */
    private static RatesServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = AppDriver.server();
    }

    @Test
    public void showsDetailsScheduleRatesServicesAndCallsAPhone() {
        // This fixed position is what the branch's shown distance is measured from.
        PlacesFragmentTest.locateAt(53.887, 27.548);
        final Activity activity = PlacesFragmentTest.openPlaces();
        // The size check guards the index, and the wait ends only once the third row's second
        // column holds this branch's address.
        AppDriver.waitFor("Отделение №1", () -> PlacesFragmentTest.rows(activity).size() > 2
                && PlacesFragmentTest.rows(activity).get(2)[1].equals("ул. Немига, 5"), 30000);
        tapPlace(activity, "ул. Немига, 5");

        // Services, rates and distance appear later than the basic details, so all three are
        // waited for before any text is read.
        AppDriver.waitFor("the branch's services and rates", () -> isShown(activity, R.id.services_parent)
                && isShown(activity, R.id.rates_parent) && isShown(activity, R.id.distance), 30000);
        final List<String> details = AppDriver.texts(activity.findViewById(R.id.scroll_view));
        assertTrue(details.toString(), details.containsAll(Arrays.asList("Отделение №1", "ул. Немига, 5", "+375172001011",
                "Обмен валют", "Кредиты", "Вклады", "Платёжные карточки", "Коммунальные платежи")));
        // The expected distance depends on the position set above; changing either one changes
        // this text.
        assertTrue(details.toString(), details.contains("2.03 км"));

        activity.findViewById(R.id.work_time_parent).performClick();
        final List<String> week = Arrays.asList("Понедельник", "9:00–19:00", "Вторник", "9:00–19:00", "Среда", "9:00–19:00",
                "Четверг", "9:00–19:00", "Пятница", "9:00–19:00", "Суббота", "10:00–16:00");
        // The size is checked before subList to avoid an index error. Only the first twelve texts
        // are compared, in order, and any texts after them are ignored.
        AppDriver.waitFor("the week's hours", () -> activity.findViewById(R.id.list_view) != null
                && AppDriver.texts(activity.findViewById(R.id.list_view)).size() >= week.size()
                && AppDriver.texts(activity.findViewById(R.id.list_view)).subList(0, week.size()).equals(week), 30000);
        // The rates row marks the branch screen as shown again.
        back(activity, R.id.rates_parent);

        activity.findViewById(R.id.rates_parent).performClick();
        AppDriver.waitFor("the branch's rates", () -> activity.findViewById(R.id.ratesListView) != null
                && AppDriver.texts(activity.findViewById(R.id.ratesListView)).containsAll(Arrays.asList("USD", "EUR", "RUB", "PLN")), 30000);
        sServer.clearRequests();
        activity.findViewById(R.id.footer_parent).performClick();
        AppDriver.waitFor("the rates asked again", () -> sServer.getRequests().stream()
                .anyMatch(request -> request.getParams().contains("101")), 30000);
        back(activity, R.id.services_parent);

        activity.findViewById(R.id.services_parent).performClick();
        AppDriver.waitFor("the services list", () -> activity.findViewById(R.id.list_view) != null
                && AppDriver.texts(activity.findViewById(R.id.list_view)).containsAll(Arrays.asList("Обмен валют", "Коммунальные платежи")), 30000);
        back(activity, R.id.phones_parent);

        // ACTION_CALL needs this permission, so it is granted before the phone row is clicked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        final ViewGroup phones = activity.findViewById(R.id.phones_parent);
        // Clicks the first view inside the phones block that has a click listener; get() throws if
        // there is none.
        AppDriver.findViews(phones, View.class).stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
        final Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+375172001011", call.getDataString());
    }

    @Test
    public void ratesListEveryCurrencyTheBranchTrades() {
        PlacesFragmentTest.locateAt(53.887, 27.548);
        final Activity activity = PlacesFragmentTest.openPlaces();
        tapPlace(activity, "ул. Кальварийская, 17");
        AppDriver.waitFor("the branch", () -> isShown(activity, R.id.rates_parent), 30000);
        activity.findViewById(R.id.rates_parent).performClick();
        AppDriver.waitFor("the CNY row", () -> activity.findViewById(R.id.ratesListView) != null
                && AppDriver.texts(activity.findViewById(R.id.ratesListView)).contains("CNY"), 30000);

        String buy = null;
        // Takes the first place of the answer and, from its rates, the CNY buy rate, formatted as
        // the screen formats prices in BYN.
        for (JsonElement rate : AppDriver.ask("get_currency_rates", "{\"places\":[200]}").getAsJsonArray("places")
                .get(0).getAsJsonObject().getAsJsonArray("exchangeRates")) {
            if (rate.getAsJsonObject().get("foreignCurrencyId").getAsString().equals("CNY")) {
                buy = PriceFormatter.format(rate.getAsJsonObject().get("buyRate").getAsDouble(), "BYN");
            }
        }
        final List<List<String>> rows = AppDriver.rows(activity.findViewById(R.id.ratesListView));
        final List<String> cny = rows.stream().filter(row -> row.contains("CNY")).findFirst().get();
        // The formatted buy rate must match one of the row's texts exactly, not only part of one.
        assertTrue(cny + " has " + buy, cny.contains(buy));
    }

    /** Taps the row of the places list with this address. */
    private static void tapPlace(Activity activity, String address) {
        // Every ListView under the pager is searched. Each row is built afresh with getView so its
        // texts can be read even when the row is not laid out.
        for (ListView list : AppDriver.findViews(activity.findViewById(R.id.pager), ListView.class)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(address)) {
                    AppDriver.tapRow(list, i);
                    return;
                }
            }
        }
        throw new AssertionError("no place at " + address);
    }

    private static boolean isShown(Activity activity, int id) {
        final View view = activity.findViewById(id);
        // isShown also needs every ancestor to be visible and the view to be attached, not just
        // the view's own visibility.
        return view != null && view.isShown();
    }

    /** Goes back to the branch screen, and waits for its view. */
    private static void back(Activity activity, int id) {
        // Back pops the sub-screen, and the wait confirms that the branch screen's row is shown
        // again.
        activity.onBackPressed();
        AppDriver.waitFor("the branch screen", () -> isShown(activity, id), 30000);
    }
}
