/*
 * Drives the converter against the rates server: the NB tab converts a typed amount at the day's
 * NB rates, tapping a row makes it the input, the footer forces a reload, the best-rates tab uses
 * the highest buy rate among open banks, and the last tab is kept when the converter is reopened.
 * Expected amounts come from the server's own answers, fetched with AppDriver.ask. The
 * package-private helpers find views through the pager's fragments and each tab's currency list.
 */
package by.dalviria.finance.android.ui.fragments.converter.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import ratesserver.RatesServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ConvertersFragmentTest {
    /**
     * Shared by the class; its request log tells which currencies a reload asked for.
     */
    private static RatesServer mServer;

    @BeforeClass
    public static void startServer() {
        mServer = AppDriver.server();
    }

    /** Each test starts from, and leaves, the currencies and rates the server gives. */
    @Before
    @After
    public void forgetCurrencies() {
        AppDriver.forgetCurrencies();
    }

    @Test
    public void convertsAtNbAndBestRatesKeepsTheValueAndRefreshes() {
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_converter));
        // Waits for the RUB row on tab 0 and for its refresh spinner to stop, so rates are loaded
        // before typing.
        AppDriver.waitFor("NB rates", () -> rate(activity, 0, "RUB") != null && !refreshing(activity, 0), 30000);

        // 100 BYN, the first row, at today's NB rates (per each currency's amount)
        type(activity, 0, R.id.buttonOne, R.id.buttonZero, R.id.buttonZero);
        final Map<String, Double> nb = nbRates("USD", "EUR", "RUB");
        assertEquals("100", rate(activity, 0, "BYN").getText().toString());
        assertAmount(100 / nb.get("USD"), rate(activity, 0, "USD"));
        assertAmount(100 / nb.get("EUR"), rate(activity, 0, "EUR"));
        // RUB's NB rate is for 100 roubles, so 100 BYN buys 100 × 100 / rate: a rate of 3.5 would
        // show 2857.143.
        assertAmount(100 * 100 / nb.get("RUB"), rate(activity, 0, "RUB"));

        // USD becomes the input with the amount it showed
        final String usd = rate(activity, 0, "USD").getText().toString();
        // Tapping the USD row makes it the input; its shown amount stays and the other rows are
        // recomputed from it.
        row(activity, 0, "USD").performClick();
        AppDriver.idle();
        assertEquals(usd, rate(activity, 0, "USD").getText().toString());
        assertAmount(number(usd) * nb.get("USD"), rate(activity, 0, "BYN"));
        // BYN is USD × rate, and RUB divides that by the rate per 100 roubles.
        assertAmount(number(usd) * nb.get("USD") * 100 / nb.get("RUB"), rate(activity, 0, "RUB"));

        // tapping the update time (as pulling the list down does) asks the server again for the listed currencies' rates
        mServer.clearRequests();
        page(activity, 0).findViewById(R.id.footer_parent).performClick();
        // One archive request must name exactly the four listed currencies, BYN included.
        AppDriver.waitFor("a forced NB reload", () -> mServer.getRequests().stream().anyMatch(r -> "get_rates_archive".equals(r.getAction())
                && archiveCurrencies(r.getParams()).equals(new HashSet<>(Arrays.asList("BYN", "USD", "EUR", "RUB")))), 30000);
        AppDriver.waitFor("the reload", () -> !refreshing(activity, 0), 30000);

        // best rates tab, reloaded: the best buy rate of the open banks, as the server gives them
        clickText(activity.findViewById(R.id.sliding_tabs), activity.getString(R.string.title_converter_best_rate));
        // Tab 1 is chosen by its title in the tab strip; the pager's current item confirms the
        // switch.
        AppDriver.waitFor("best rates tab", () -> ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem() == 1
                && rate(activity, 1, "RUB") != null && !refreshing(activity, 1), 30000);
        // Reloaded before typing, like the NB tab, so the shown rates are the server's answer used
        // below.
        page(activity, 1).findViewById(R.id.footer_parent).performClick();
        AppDriver.waitFor("the best rates reload", () -> !refreshing(activity, 1), 30000);
        type(activity, 1, R.id.buttonOne, R.id.buttonZero, R.id.buttonZero);
        final Map<String, Double> buy = bestBuyRates("USD", "EUR", "RUB");
        assertAmount(100 / buy.get("USD"), rate(activity, 1, "USD"));
        // As on the NB tab, RUB's rate is per 100 roubles.
        assertAmount(100 * 100 / buy.get("RUB"), rate(activity, 1, "RUB"));

        // the converter opens again at the last tab
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_best_rates));
        AppDriver.waitFor("best rates", () -> activity.findViewById(R.id.pager) == null, 20000);
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_converter));
        AppDriver.waitFor("converter", () -> activity.findViewById(R.id.pager) != null, 20000);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    /** The view of the converter's tab, as the pager's adapter holds it. */
    static View page(Activity activity, int position) {
        // Null while the converter is not shown; otherwise instantiateItem gives the adapter's
        // fragment for the position, whose view may still be null.
        final ViewPager pager = activity.findViewById(R.id.pager);
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        final Fragment fragment = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        return fragment.getView();
    }

    /**
     * The row whose code view equals the code exactly, among the list's laid-out children; null if
     * page, list or row is not there yet, so it can be polled in waitFor.
     */
    static View row(Activity activity, int position, String code) {
        final View page = page(activity, position);
        final RecyclerView list = page == null ? null : page.findViewById(R.id.currencies);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            final TextView codeView = list.getChildAt(i).findViewById(R.id.currencyCodeTextView);
            if (codeView != null && code.equals(codeView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static TextView rate(Activity activity, int position, String code) {
        final View row = row(activity, position, code);
        return row == null ? null : row.findViewById(R.id.rateTextView);
    }

    /**
     * Clicks the key ids on the page in order and idles once; the page must exist.
     */
    static void type(Activity activity, int position, int... keys) {
        for (int key : keys) {
            page(activity, position).findViewById(key).performClick();
        }
        AppDriver.idle();
    }

    private static boolean refreshing(Activity activity, int position) {
        return ((SwipeRefreshLayout) page(activity, position).findViewById(R.id.swipe)).isRefreshing();
    }

    /**
     * Descends into the first child whose texts contain the text until a TextView with exactly
     * that text is found and clicked; a branch that contains it without an exact match fails
     * rather than trying later siblings.
     */
    static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (AppDriver.texts(((android.view.ViewGroup) root).getChildAt(i)).contains(text)) {
                    clickText(((android.view.ViewGroup) root).getChildAt(i), text);
                    return;
                }
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.texts(root));
    }

    private static double number(String shown) {
        // Shown amounts may group digits with spaces and use a comma for decimals: "2 857,143"
        // reads as 2857.143.
        return Double.parseDouble(shown.replace(" ", "").replace(',', '.'));
    }

    /** The shown amount, rounded to three decimals, matches the expected one. */
    private static void assertAmount(double expected, TextView shown) {
        // The tolerance 0.0015 covers the 0.0005 of rounding to three decimals with a margin.
        assertEquals(shown.getText().toString(), expected, number(shown.getText().toString()), 0.0015);
    }

    private static Set<String> archiveCurrencies(String params) {
        final Set<String> codes = new HashSet<>();
        for (JsonElement range : new JsonParser().parse(params).getAsJsonObject().getAsJsonArray("ranges")) {
            codes.add(range.getAsJsonObject().get("currency").getAsString());
        }
        return codes;
    }

    /** The server's NB rates of today (Belarus time). */
    private static Map<String, Double> nbRates(String... codes) {
        // Today's start in UTC+3 as epoch seconds, both ends of each range, so each answer's first
        // rate is today's.
        final long today = LocalDate.now(ZoneOffset.ofHours(3)).atStartOfDay(ZoneOffset.ofHours(3)).toEpochSecond();
        final StringBuilder ranges = new StringBuilder();
        for (String code : codes) {
            ranges.append(ranges.length() == 0 ? "" : ",").append("{\"currency\":\"").append(code)
                    .append("\",\"dates\":[{\"from\":").append(today).append(",\"to\":").append(today).append("}]}");
        }
        final Map<String, Double> rates = new HashMap<>();
        for (JsonElement archive : AppDriver.ask("get_rates_archive", "{\"ranges\":[" + ranges + "]}").getAsJsonArray("archiveRates")) {
            rates.put(archive.getAsJsonObject().get("currency").getAsString(),
                    archive.getAsJsonObject().getAsJsonArray("rates").get(0).getAsJsonObject().get("rate").getAsDouble());
        }
        // Every asked code must come back, or an expected value would be missing.
        assertTrue(rates.keySet().containsAll(Arrays.asList(codes)));
        return rates;
    }

    /** The best (highest) buy rate of each currency among the city's open banks. */
    private static Map<String, Double> bestBuyRates(String... codes) {
        // Asks for open banks only, showClosed false, in the city id the request names, for the
        // given codes.
        final JsonObject answer = AppDriver.ask("get_banks_rates", "{\"api-version\":4,\"city_id\":15800,\"showClosed\":false,\"currenciesCodes\":[\""
                + String.join("\",\"", codes) + "\"]}");
        final Map<String, Double> rates = new HashMap<>();
        for (JsonElement bank : answer.getAsJsonArray("exchangeRates")) {
            for (JsonElement rate : bank.getAsJsonObject().getAsJsonArray("rates")) {
                // Keeps the highest buy rate seen for each currency across all banks.
                rates.merge(rate.getAsJsonObject().get("fromCurrency").getAsString(), rate.getAsJsonObject().get("buy").getAsDouble(), Math::max);
            }
        }
        assertTrue(rates.keySet().containsAll(Arrays.asList(codes)));
        return rates;
    }
}
