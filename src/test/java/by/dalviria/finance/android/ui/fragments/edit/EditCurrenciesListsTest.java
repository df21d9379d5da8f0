/*
 * Exercises the currency-list editors reached from the converter's NB tab, from its best-rates tab
 * and from widget settings. Each test launches the app through AppDriver and navigates to an
 * editor. waitForEditor treats the converter's pager being gone, with the editor's list showing a
 * given name, as the editor being open. The tests then toggle rows and apply or cancel through the
 * toolbar. They check the converter's codes, the widget's stored currencies or logged errors.
 * Currencies and rates are reset before and after every test. list resolves either the editor's
 * list or the converter's current tab, and clickRow finds and taps rows by text.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.fragments.location.LocationTest;
import ratesserver.RatesServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class EditCurrenciesListsTest {
    /** The server's currencies, by name, as the all-currencies editor lists them. */
    private static final List<String> ALL = Arrays.asList("Белорусский рубль", "Доллар США", "Евро", "Российский рубль",
            "Польский злотый", "Украинская гривна", "Китайский юань", "Фунт стерлингов", "Швейцарский франк", "Японская иена",
            "Казахстанский тенге", "СДР");

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    /** Each test starts from, and leaves, the currencies and rates the server gives. */
    @Before
    @After
    public void forgetCurrencies() {
        AppDriver.forgetCurrencies();
    }

    @Test
    public void allCurrenciesEditorSearchesKeepsItsListWholeAndAppliesToTheNbConverter() {
        final Activity activity = openConverter(false);
        clickRow(list(activity), activity.getString(R.string.label_edit_currencies));
        // The editor also shows a currency named in the test, so the wait does not end on a
        // half-filled list.
        waitForEditor(activity, "СДР");

        // search by code, then back to the whole list
        final SearchView search = activity.findViewById(R.id.search_currencies);
        search.setQuery("chf", false);
        // Equality with a one-element list means the search result shows only that currency, with
        // no group headings, and the lower-case code "chf" still matches.
        AppDriver.waitFor("the search", () -> AppDriver.texts(list(activity)).equals(Collections.singletonList("Швейцарский франк")), 20000);
        search.setQuery("", false);
        AppDriver.waitFor("the whole list", () -> AppDriver.texts(list(activity)).contains("СДР"), 20000);

        // checking the last unchecked currencies of the popular group leaves every currency listed once
        clickRow(list(activity), "Польский злотый");
        clickRow(list(activity), "Украинская гривна");
        // idle lets the list finish regrouping before its texts are read.
        AppDriver.idle();
        final List<String> shown = new ArrayList<>(AppDriver.texts(list(activity)));
        // Once every popular currency is checked, that heading must be gone. remove drops one copy
        // of each remaining heading, so the sorted comparison with ALL proves each currency is
        // listed exactly once.
        assertFalse(shown.contains(activity.getString(R.string.title_popular_currencies)));
        shown.remove(activity.getString(R.string.title_official_currencies));
        shown.remove(activity.getString(R.string.title_not_official_currencies));
        Collections.sort(shown);
        final List<String> all = new ArrayList<>(ALL);
        Collections.sort(all);
        assertEquals(all, shown);

        apply(activity);
        // containsAll only checks that these codes are present; neither their order nor any extra
        // codes are checked here.
        AppDriver.waitFor("the NB converter with PLN and UAH", () -> codes(activity).containsAll(Arrays.asList("BYN", "USD", "EUR", "RUB", "PLN", "UAH")), 30000);

        // Cancel leaves the list as it is
        clickRow(list(activity), activity.getString(R.string.label_edit_currencies));
        waitForEditor(activity, "СДР");
        clickRow(list(activity), "Польский злотый");
        activity.findViewById(R.id.toolbar).findViewById(R.id.cancel).performClick();
        // The code UAH, applied before, is still shown, and PLN stays too, because the editor's
        // toggle was cancelled.
        AppDriver.waitFor("the NB converter", () -> codes(activity).contains("UAH"), 30000);
        assertTrue(codes(activity).contains("PLN"));
    }

    @Test
    public void bestRatesEditorAppliesToTheBestRatesConverter() {
        final Activity activity = openConverter(true);
        clickRow(list(activity), activity.getString(R.string.label_edit_currencies));
        waitForEditor(activity, "Польский злотый");
        clickRow(list(activity), "Польский злотый");
        apply(activity);
        AppDriver.waitFor("the best rates converter with PLN", () -> codes(activity).contains("PLN"), 30000);
        // Full equality also checks the order: PLN comes after the four defaults.
        assertEquals(Arrays.asList("BYN", "USD", "EUR", "RUB", "PLN"), codes(activity));
    }

    @Test
    public void allCurrenciesEditorRowsShowTheirOwnCodes() throws Exception {
        // Picasso's singleton outlives a test with the host it was made on: this test's app makes its own
        final Field singleton = Picasso.class.getDeclaredField("singleton");
        // If the library's field is missing or renamed, getDeclaredField throws and the test fails
        // before launching.
        singleton.setAccessible(true);
        singleton.set(null, null);
        final Map<String, String> codes = new HashMap<>();
        // The map goes from currency name to code, as the server lists all currencies; a name
        // missing from it makes the assertion below fail.
        for (JsonElement currency : AppDriver.ask("get_currencies", "{\"source\":\"all\"}").getAsJsonArray("currencies")) {
            codes.put(currency.getAsJsonObject().get("name").getAsString(), currency.getAsJsonObject().get("code").getAsString());
        }
        final Activity activity = openConverter(false);
        clickRow(list(activity), activity.getString(R.string.label_edit_currencies));
        waitForEditor(activity, "СДР");
        // the flags' host is not served here: each row shows a code in place of its flag
        final RecyclerView rows = (RecyclerView) list(activity);
        AppDriver.waitFor("every row's code", () -> AppDriver.findViews(rows, View.class).stream()
                .filter(view -> view.getId() == R.id.currencyCodeView).allMatch(View::isShown), 30000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            final View title = rows.getChildAt(i).findViewById(R.id.currencyTitleTextView);
            // Children without a title view, such as headings, are skipped.
            if (title != null) {
                final String name = ((TextView) title).getText().toString();
                assertEquals(name, codes.get(name), ((TextView) rows.getChildAt(i).findViewById(R.id.currencyCodeView)).getText().toString());
            }
        }
    }

    @Test
    public void bestRatesEditorListsTheCitysCurrenciesAfterACityChange() {
        final FinanceTutBy app = (FinanceTutBy) RuntimeEnvironment.getApplication();
        // Every row of the best_rates table is deleted before the app starts.
        app.getDatabaseHelper().getWritableDatabase().delete("best_rates", null, null);
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);
        LocationTest.chooseCity(activity, "Гомель");
        // This reuses the activity already launched, rather than launching another.
        openConverter(activity, true);
        clickRow(list(activity), activity.getString(R.string.label_edit_currencies));
        // Гомель's places trade CNY beside the currencies that the converter shows
        waitForEditor(activity, "Китайский юань");
    }

    @Test
    public void nbEditorOpensFromWidgetSettingsAndAppliesToTheWidget() {
        final Activity activity = openWidgetSettings();
        activity.findViewById(R.id.currencies).performClick();
        waitForEditor(activity, "Польский злотый");
        // PLN starts unchecked because the reset before each test restores the server's
        // currencies.
        assertFalse(checked(list(activity), "Польский злотый"));
        clickRow(list(activity), "Польский злотый");
        apply(activity);
        // The widget settings view coming back means applying closed the editor.
        AppDriver.waitFor("widget settings", () -> activity.findViewById(R.id.background) != null, 20000);

        // the widgets are told to update, and they read PLN among their currencies
        assertTrue(Shadows.shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())));
        final FinanceTutBy app = (FinanceTutBy) activity.getApplication();
        // blockingGet waits for the stored widget currencies; contains matches them by equals
        // against a Currency built from the code alone.
        assertTrue(new RxSQLiteCacheController(app.getConfig(), app.getDatabaseHelper()).getWidgetCurrencies().blockingGet()
                .contains(new Currency("PLN")));
        activity.findViewById(R.id.currencies).performClick();
        waitForEditor(activity, "Польский злотый");
        assertTrue(checked(list(activity), "Польский злотый"));
    }

    @Test
    public void nbEditorReportsCurrenciesThatCannotBeStoredOrRead() {
        final Activity activity = openWidgetSettings();
        activity.findViewById(R.id.currencies).performClick();
        waitForEditor(activity, "Польский злотый");
        final android.database.sqlite.SQLiteDatabase db = ((FinanceTutBy) activity.getApplication()).getDatabaseHelper().getWritableDatabase();
        // Renaming the table makes any query on currencies fail with "no such table". The finally
        // block renames it back, even on failure, so the after-test reset and later tests find it.
        db.execSQL("ALTER TABLE currencies RENAME TO currencies_away");
        try {
            nbEditorReportsTheMissingTable(activity);
        } finally {
            db.execSQL("ALTER TABLE currencies_away RENAME TO currencies");
        }
    }

    private static void nbEditorReportsTheMissingTable(Activity activity) {
        // applying fails: the editor stays open and the widget settings are not shown as saved
        clickRow(list(activity), "Польский злотый");
        apply(activity);
        // Exactly one report is expected after the failed save.
        AppDriver.waitFor("the failed save reported", () -> missingTableReports() == 1, 20000);
        // The background view missing shows that the editor is still on screen instead of widget
        // settings.
        assertNull(activity.findViewById(R.id.background));

        // opened again, the editor reports that it cannot read the currencies and stops its progress
        activity.findViewById(R.id.toolbar).findViewById(R.id.cancel).performClick();
        AppDriver.waitFor("widget settings", () -> activity.findViewById(R.id.background) != null, 20000);
        activity.findViewById(R.id.currencies).performClick();
        // At least two reports are expected: the one from the save plus one or more from the
        // failed load.
        AppDriver.waitFor("the failed load reported", () -> missingTableReports() >= 2, 20000);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    /** The reported errors caused by the missing currencies table. */
    private static long missingTableReports() {
        // Each Crashlytics log entry counts once if any cause in its chain has a message
        // mentioning the missing table. String.valueOf turns a null message into "null" instead of
        // throwing.
        return ShadowLog.getLogsForTag("Crashlytics").stream().filter(log -> {
            for (Throwable cause = log.throwable; cause != null; cause = cause.getCause()) {
                if (String.valueOf(cause.getMessage()).contains("no such table")) {
                    return true;
                }
            }
            return false;
        }).count();
    }

    /**
     * Launches the app, waits for USD on the best-rates screen, then goes through the settings
     * menu to widget settings.
     */
    private static Activity openWidgetSettings() {
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_settings));
        AppDriver.waitFor("settings", () -> activity.findViewById(R.id.widget_settings) != null, 20000);
        activity.findViewById(R.id.widget_settings).performClick();
        AppDriver.waitFor("widget settings", () -> activity.findViewById(R.id.background) != null, 20000);
        return activity;
    }

    /** Opens the converter at its NB tab or its best-rates tab, with the tab's rows shown. */
    private static Activity openConverter(boolean bestRates) {
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);
        return openConverter(activity, bestRates);
    }

    private static Activity openConverter(Activity activity, boolean bestRates) {
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_converter));
        // RUB being shown on the current tab is taken as the converter's rows having loaded.
        AppDriver.waitFor("the converter", () -> codes(activity).contains("RUB"), 30000);
        if (bestRates) {
            clickRow(activity.findViewById(R.id.sliding_tabs), activity.getString(R.string.title_converter_best_rate));
            // Page index 1 is the best-rates tab; the wait also needs its rows loaded.
            AppDriver.waitFor("the best rates tab", () -> ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem() == 1
                    && codes(activity).contains("RUB"), 30000);
        }
        return activity;
    }

    private static void waitForEditor(Activity activity, String name) {
        // The pager being gone means the converter has been replaced by the editor.
        AppDriver.waitFor("the editor", () -> activity.findViewById(R.id.pager) == null && list(activity) != null
                && AppDriver.texts(list(activity)).contains(name), 30000);
    }

    private static void apply(Activity activity) {
        activity.findViewById(R.id.toolbar).findViewById(R.id.apply).performClick();
    }

    /** The shown list: the editor's, or the converter's current tab's. */
    private static View list(Activity activity) {
        final android.support.v4.view.ViewPager pager = activity.findViewById(R.id.pager);
        if (pager == null) {
            return activity.findViewById(R.id.currencies);
        }
        // instantiateItem with the current position returns the tab fragment the adapter already
        // holds for that page.
        final android.support.v4.app.Fragment tab = (android.support.v4.app.Fragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter())
                .instantiateItem(pager, pager.getCurrentItem());
        // This returns null while the tab's view is not yet created; waitForEditor and codes both
        // check for that.
        return tab.getView() == null ? null : tab.getView().findViewById(R.id.currencies);
    }

    /** The currency codes of the converter's current tab. */
    private static List<String> codes(Activity activity) {
        final List<String> codes = new ArrayList<>();
        // On the editor screen there is no pager, so this returns an empty list instead of reading
        // the editor's rows.
        final View list = activity.findViewById(R.id.pager) == null ? null : list(activity);
        for (int i = 0; list != null && i < ((RecyclerView) list).getChildCount(); i++) {
            final View code = ((RecyclerView) list).getChildAt(i).findViewById(R.id.currencyCodeTextView);
            if (code != null) {
                codes.add(((android.widget.TextView) code).getText().toString());
            }
        }
        return codes;
    }

    /**
     * This returns the first direct child whose texts include the text; if none does, it fails
     * with all the list's texts in the message.
     */
    private static View row(View list, String text) {
        final android.view.ViewGroup group = (android.view.ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (AppDriver.texts(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    private static void clickRow(View list, String text) {
        View row = row(list, text);
        // It descends into the matched row until it reaches a clickable view, or a view that is
        // not a group, so the tap lands where the click listener is.
        while (!row.isClickable() && row instanceof android.view.ViewGroup) {
            row = row(row, text);
        }
        row.performClick();
        AppDriver.idle();
    }

    private static boolean checked(View list, String name) {
        // A row counts as checked when its check image is in the selected state.
        return row(list, name).findViewById(R.id.checkable_item_image).isSelected();
    }
}
