/*
 * Drives the charts screen against the rates server that AppDriver starts once per class. Each
 * test launches the app, opens charts from the menu and reads what ChartView draws on a recording
 * canvas. Reading works by touching the chart and redrawing it: lines slides a touch across the
 * width, and the date and currency texts of each redraw give a map from day to labels. Expected
 * values are the server's own answers, fetched with AppDriver.ask, and archiveRequests shows what
 * the app asked for after clearRequests. The default zone is set before each test and restored
 * after it.
 */
package by.dalviria.finance.android.ui.fragments.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.data.dto.ArchiveRate;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.finance.android.orm.entities.Currency;
import bitninja.de.holodatepickerdialog.datepicker.DatePicker;
import ratesserver.RatesServer;

/**
 * Charts as a user in Belarus sees them (the device's zone is the rates' GMT+3): the chart is
 * drawn on a recording canvas, and a touch shows the date and each line's value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CurrenciesChartsFragmentTest {
    /**
     * One day in milliseconds; dates here are day starts, so adding k * DAY moves exactly k days
     * on, since the fixed GMT+3 zone has no clock shifts.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Shared by all tests of the class; tests clear its request log right before the steps whose
     * requests they check.
     */
    private static RatesServer mServer;
    /**
     * The zone in force before the test, put back by restoreZone.
     */
    private TimeZone mZone;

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

    @Before
    public void setZone() {
        mZone = TimeZone.getDefault();
        // With a fixed GMT+3 default, parse, startOfToday and the dates the app formats all cut
        // days at the same midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+3"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void showsTheServersArchiveOfAWeekAndRefetchesOnlyMissingDays() {
        final Activity activity = openCharts();
        final ChartView chart = activity.findViewById(R.id.chart);
        // lines returns an empty map until the chart has a width and shows labels, so this waits
        // for both layout and the first data.
        AppDriver.waitFor("the USD line", () -> !lines(chart).isEmpty(), 30000);

        // a touch on each day shows the server's rate of that day, one point a day
        final Map<Long, String> week = lines(chart);
        // Eight days, the end day and the seven before it; lines keys its map by the parsed day,
        // so each day counts once however often it is touched.
        assertEquals(8, week.size());
        final long first = Collections.min(week.keySet());
        // The server's archive for the same eight days, formatted like the chart's labels, is the
        // expected map, so equality checks every date and value.
        final Map<Long, String> server = serverArchive("USD", first, first + 7 * DAY);
        assertEquals(server, week);
        final int usdColor = Color.parseColor(serverColor("USD"));
        // Eight points give seven segments drawn in the colour the server reports for USD.
        assertEquals(7, draw(chart).linesOf(usdColor));

        // a quarter: only the days before the week are asked for
        mServer.clearRequests();
        clickText(activity.findViewById(R.id.periods), activity.getString(R.string.quarter));
        // The quarter starts 93 days before the last shown day: with last = first + 7 days, that
        // is first − 86 days, the date the description must contain.
        final String quarterStart = DateFormat.getDateInstance(DateFormat.LONG).format(new Date(first + 7 * DAY - 93 * DAY));
        AppDriver.waitFor("the quarter", () -> text(activity, R.id.periodDescription).contains(quarterStart) && lines(chart).size() > 8, 30000);
        final List<RatesServer.Request> asked = archiveRequests();
        // Exactly one request, for USD only, from first − 86 days to first − 1 day: the cached
        // week is not asked for again. Dates go to the server in epoch seconds.
        assertEquals(1, asked.size());
        final JsonObject range = new JsonParser().parse(asked.get(0).getParams()).getAsJsonObject().getAsJsonArray("ranges").get(0).getAsJsonObject();
        assertEquals("USD", range.get("currency").getAsString());
        assertEquals("[{\"from\":" + seconds(first - 86 * DAY) + ",\"to\":" + seconds(first - DAY) + "}]", range.get("dates").toString());

        // each date label names the day of the points under it
        for (ShadowCanvas.TextHistoryEvent label : axisLabels(chart)) {
            touch(chart, label.x + 1);
            final List<ShadowCanvas.TextHistoryEvent> touched = dateTexts(draw(chart));
            final long shown = parse(touched.get(touched.size() - 1).text);
            assertTrue(label.text + " over " + touched.get(touched.size() - 1).text, Math.abs(parse(label.text) - shown) <= DAY);
        }
    }

    @Test
    public void removingAndAddingACurrencyChangesTheLinesAndIsKept() {
        final Activity activity = openCharts();
        final ChartView chart = activity.findViewById(R.id.chart);
        AppDriver.waitFor("the USD line", () -> !lines(chart).isEmpty(), 30000);

        clickText(activity.findViewById(R.id.currencies), "1 USD");
        // With the only chart currency removed, the strip holds just the add chip and no day shows
        // a currency label.
        AppDriver.waitFor("no lines", () -> chips(activity).equals(Collections.singletonList(activity.getString(R.string.label_add_currency)))
                && lines(chart).isEmpty(), 30000);

        clickText(activity.findViewById(R.id.currencies), activity.getString(R.string.label_add_currency));
        // The editor is ready once its search field exists and the euro is listed.
        AppDriver.waitFor("the editor", () -> activity.findViewById(R.id.search_currencies) != null
                && AppDriver.texts(activity.findViewById(R.id.currencies)).contains("Евро"), 30000);
        // The Belarusian rouble is not offered among the chart currencies.
        assertFalse(AppDriver.texts(activity.findViewById(R.id.currencies)).contains("Белорусский рубль"));
        clickText(activity.findViewById(R.id.currencies), "Евро");
        activity.findViewById(R.id.toolbar).findViewById(R.id.apply).performClick();
        // The chart is looked up anew on every check rather than reusing the earlier reference, as
        // applying the editor may put a different view in the layout.
        AppDriver.waitFor("the EUR line", () -> activity.findViewById(R.id.chart) != null
                && labels((ChartView) activity.findViewById(R.id.chart), "EUR") > 0, 30000);
        assertEquals(Arrays.asList("1 EUR", activity.getString(R.string.label_add_currency)), chips(activity));
        // USD was removed before EUR was added, so no day shows a USD label.
        assertEquals(0, labels((ChartView) activity.findViewById(R.id.chart), "USD"));

        // Leaving for the converter and coming back must keep the EUR selection, so it outlives
        // the charts screen.
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_converter));
        AppDriver.waitFor("the converter", () -> activity.findViewById(R.id.chart) == null, 20000);
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_currencies_charts));
        AppDriver.waitFor("the EUR line again", () -> activity.findViewById(R.id.chart) != null
                && labels((ChartView) activity.findViewById(R.id.chart), "EUR") > 0, 30000);
        assertEquals(Arrays.asList("1 EUR", activity.getString(R.string.label_add_currency)), chips(activity));
    }

    @Test
    public void aLineWithoutAColourFromTheServerIsDrawnAndACustomPeriodShowsCachedDays() throws Exception {
        // a chart currency whose cached rates came without a colour, as a server may send them
        final FinanceTutBy app = (FinanceTutBy) org.robolectric.RuntimeEnvironment.getApplication();
        // GBP becomes a chart currency through the CHARTS visibility mask, and is saved before the
        // screen opens.
        final Currency gbp = new Currency("GBP", "GBP", "Фунт стерлингов", "фунт стерлингов", "фунт", "gb", 1, 2, 4);
        gbp.setVisibility(Currency.VisibilityMasks.CHARTS);
        app.getDatabaseHelper().updateCurrencies(Collections.singletonList(gbp), false);
        final long today = startOfToday();
        final RatesArchive.Builder cached = new RatesArchive.Builder().setCurrency("GBP");
        final TreeMap<Long, String> seeded = new TreeMap<>();
        // Seeds eight days, today back to seven days ago, with rate 4 + back / 100: back = 3 gives
        // 4.03 on today − 3 days, expected as "GBP 4.0300" in the default locale's format.
        for (int back = 0; back <= 7; back++) {
            final float rate = 4 + back / 100f;
            cached.addRate(R.id.filter_nb_rate, new ArchiveRate(new Date(today - back * DAY), rate));
            seeded.put(today - back * DAY, String.format(Locale.getDefault(), "GBP %.4f", rate));
        }
        // Written straight to the database, so the chart must take these days from its cache.
        app.getDatabaseHelper().createOrUpdateArchiveRates(Collections.singletonList(cached.build()));

        final Activity activity = openCharts();
        final ChartView chart = activity.findViewById(R.id.chart);
        AppDriver.waitFor("the GBP line", () -> labels(chart, "GBP") > 0, 30000);
        // The GBP line shows exactly the seeded days and rates.
        assertEquals(seeded, only(lines(chart), "GBP"));
        // its chip has a colour of its own
        final View chip = row(activity.findViewById(R.id.currencies), "1 GBP");
        // The chip's colour view is drawn on a canvas of its own; its first drawn circle must not
        // be white, so a colour was assigned to GBP.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        chip.findViewById(R.id.color).draw(canvas);
        assertNotEquals(Color.WHITE, ((ShadowLegacyCanvas) Shadows.shadowOf(canvas)).getDrawnCircle(0).paint.getColor());

        // a custom period within the week, chosen in the dates dialog, needs nothing from the server
        mServer.clearRequests();
        clickText(activity.findViewById(R.id.periods), activity.getString(R.string.label_custom_period));
        AppDriver.waitFor("the dates dialog", () -> dialog(activity) != null, 20000);
        // The pickers take year, month and day read from day starts in the GMT+3 default; the
        // period covers today − 5 days to today − 2 days.
        final Calendar from = Calendar.getInstance();
        from.setTimeInMillis(today - 5 * DAY);
        final Calendar to = Calendar.getInstance();
        to.setTimeInMillis(today - 2 * DAY);
        ((DatePicker) dialog(activity).findViewById(R.id.from)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) dialog(activity).findViewById(R.id.to)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        dialog(activity).findViewById(R.id.apply).performClick();
        final String period = DateFormat.getDateInstance(DateFormat.LONG).format(from.getTime());
        // Four points, today − 5 to today − 2 days inclusive; the description shows the start date
        // in the long format.
        AppDriver.waitFor("the custom period", () -> text(activity, R.id.periodDescription).contains(period) && lines(chart).size() == 4, 30000);
        assertEquals(seeded.subMap(today - 5 * DAY, true, today - 2 * DAY, true), only(lines(chart), "GBP"));
        // All four days were seeded, so the app asks the server for no archive.
        assertTrue(archiveRequests().isEmpty());
    }

    /**
     * Launches the app, waits until the start screen lists USD, opens the charts item and waits
     * for the chart view; tests wait for the chart's data themselves.
     */
    private static Activity openCharts() {
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_currencies_charts));
        AppDriver.waitFor("charts", () -> activity.findViewById(R.id.chart) != null, 20000);
        return activity;
    }

    /** What the chart draws: its texts and lines. */
    private static final class Drawing {
        final List<ShadowCanvas.TextHistoryEvent> texts = new ArrayList<>();
        final List<ShadowCanvas.LinePaintHistoryEvent> lines = new ArrayList<>();
        /**
         * The chart's height; texts drawn with their baseline at this y are the date labels along
         * the bottom.
         */
        final int height;

        Drawing(int height) {
            this.height = height;
        }

        /**
         * Counts recorded segments whose paint colour equals the given ARGB colour exactly.
         */
        int linesOf(int color) {
            int count = 0;
            for (ShadowCanvas.LinePaintHistoryEvent line : lines) {
                if (line.paint.getColor() == color) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Draws the chart once onto a fresh canvas of its size; in legacy graphics mode the shadow
     * canvas records each text and line call, and those records are copied out in drawing order.
     */
    private static Drawing draw(ChartView chart) {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        final ShadowLegacyCanvas recorded = (ShadowLegacyCanvas) Shadows.shadowOf(canvas);
        final Drawing drawing = new Drawing(chart.getHeight());
        for (int i = 0; i < recorded.getTextHistoryCount(); i++) {
            drawing.texts.add(recorded.getDrawnTextEvent(i));
        }
        for (int i = 0; i < recorded.getLinePaintHistoryCount(); i++) {
            drawing.lines.add(recorded.getDrawnLine(i));
        }
        return drawing;
    }

    /** The dates drawn under the chart: the axis labels, then the touched day's label if any. */
    private static List<ShadowCanvas.TextHistoryEvent> dateTexts(Drawing drawing) {
        final List<ShadowCanvas.TextHistoryEvent> dates = new ArrayList<>();
        for (ShadowCanvas.TextHistoryEvent text : drawing.texts) {
            // Exact comparison works because the dates sit on the bottom edge, y = height; texts
            // at any other height are left out.
            if (text.y == drawing.height) {
                dates.add(text);
            }
        }
        return dates;
    }

    /**
     * A down and an up 10 ms apart at x, half way down the chart, passed through
     * dispatchTouchEvent as one tap.
     */
    private static void touch(ChartView chart, float x) {
        final long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
    }

    /** The dates under the chart, as a touch left of the plot, which selects nothing, leaves them. */
    private static List<ShadowCanvas.TextHistoryEvent> axisLabels(ChartView chart) {
        touch(chart, 0);
        return dateTexts(draw(chart));
    }

    /** Slides a finger across the chart: each day touched, with the labels of its lines. */
    private static Map<Long, String> lines(ChartView chart) {
        final Map<Long, String> shown = new TreeMap<>();
        // Before layout the chart is zero wide and there is nothing to touch.
        if (chart.getWidth() == 0) {
            return shown;
        }
        // The number of axis labels with nothing selected; a redraw with more dates than this
        // carries a touched-day label at the end.
        final int axis = axisLabels(chart).size();
        // Every second pixel is touched, so a day is hit several times across its width; the
        // TreeMap keeps one entry per day, from its last touch.
        for (int x = 2; x < chart.getWidth(); x += 2) {
            touch(chart, x);
            final Drawing drawing = draw(chart);
            final List<ShadowCanvas.TextHistoryEvent> dates = dateTexts(drawing);
            final List<String> labels = new ArrayList<>();
            for (ShadowCanvas.TextHistoryEvent text : drawing.texts) {
                // Currency labels are texts starting with three capitals and a space, such as "GBP
                // 4.0300".
                if (text.text.matches("[A-Z]{3} .*")) {
                    labels.add(text.text);
                }
            }
            // Sorted so several lines' labels join in a fixed order whatever order they were drawn
            // in.
            Collections.sort(labels);
            // A touch that selects no day, or a day with no values, adds nothing.
            if (dates.size() > axis && !labels.isEmpty()) {
                shown.put(parse(dates.get(dates.size() - 1).text), String.join(", ", labels));
            }
        }
        return shown;
    }

    /** The labels of one currency's line, by day. */
    private static Map<Long, String> only(Map<Long, String> lines, String code) {
        final Map<Long, String> line = new TreeMap<>();
        for (Map.Entry<Long, String> day : lines.entrySet()) {
            // lines joined each day's labels with ", ", so they split back into one per currency.
            for (String label : day.getValue().split(", ")) {
                if (label.startsWith(code + " ")) {
                    line.put(day.getKey(), label);
                }
            }
        }
        return line;
    }

    /**
     * Counts days whose labels include the code; each call slides across the whole chart again, so
     * it reflects the current drawing.
     */
    private static int labels(ChartView chart, String code) {
        int count = 0;
        for (String line : lines(chart).values()) {
            if (line.contains(code + " ")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads a date in the SHORT style of the default locale and zone, giving that day's midnight;
     * text in any other form fails the test.
     */
    private static long parse(String date) {
        try {
            return DateFormat.getDateInstance(DateFormat.SHORT).parse(date).getTime();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Midnight of the current day in the default zone, GMT+3 during the tests.
     */
    private static long startOfToday() {
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    private static long seconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    /**
     * Asks the server directly for one currency's archive between two days sent as epoch seconds,
     * and maps each rate's day in milliseconds to "CODE rate" with four decimals in the default
     * locale, the form lines reads from the chart.
     */
    private static Map<Long, String> serverArchive(String code, long from, long to) {
        final JsonObject answer = AppDriver.ask("get_rates_archive", "{\"ranges\":[{\"currency\":\"" + code + "\",\"dates\":[{\"from\":"
                + seconds(from) + ",\"to\":" + seconds(to) + "}]}]}");
        final Map<Long, String> rates = new TreeMap<>();
        for (JsonElement rate : answer.getAsJsonArray("archiveRates").get(0).getAsJsonObject().getAsJsonArray("rates")) {
            rates.put(TimeUnit.SECONDS.toMillis(rate.getAsJsonObject().get("date").getAsLong()),
                    String.format(Locale.getDefault(), code + " %.4f", rate.getAsJsonObject().get("rate").getAsFloat()));
        }
        return rates;
    }

    /**
     * An empty dates list is enough to get the currency's archive entry, whose colour string
     * Color.parseColor reads.
     */
    private static String serverColor(String code) {
        return AppDriver.ask("get_rates_archive", "{\"ranges\":[{\"currency\":\"" + code + "\",\"dates\":[]}]}")
                .getAsJsonArray("archiveRates").get(0).getAsJsonObject().get("color").getAsString();
    }

    private static List<RatesServer.Request> archiveRequests() {
        final List<RatesServer.Request> requests = new ArrayList<>();
        for (RatesServer.Request request : mServer.getRequests()) {
            // Only archive requests count, and those made with the "test" auth key are left out.
            if ("get_rates_archive".equals(request.getAction()) && !"test".equals(request.getAuthKey())) {
                requests.add(request);
            }
        }
        return requests;
    }

    private static View dialog(Activity activity) {
        // The dates dialog is the fragment tagged "timePicker"; null until it is added or while it
        // has no view.
        final android.support.v4.app.Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("timePicker");
        return dialog == null ? null : dialog.getView();
    }

    private static List<String> chips(Activity activity) {
        return AppDriver.texts(activity.findViewById(R.id.currencies));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the children the RecyclerView has laid out, so the row must be on screen; a
     * miss fails listing the texts that were there.
     */
    private static View row(View list, String text) {
        final RecyclerView rows = (RecyclerView) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    private static void clickText(View list, String text) {
        // Idles after the click so the app's response runs before the next step.
        row(list, text).performClick();
        AppDriver.idle();
    }
}
