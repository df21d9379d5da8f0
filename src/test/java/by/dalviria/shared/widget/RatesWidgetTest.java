/*
 * Each test starts with widget 7 bound and an update broadcast sent, so the widget begins loading
 * from the RatesServer that AppDriver provides. The first test compares the drawn rows with the
 * server's own get_best_rates reply, then checks a refresh click and the resize hint's timeout.
 * The second clicks the settings and courses buttons and follows the intents they start into the
 * app. Waits go through AppDriver.waitFor with a time limit, because the widget loads
 * asynchronously.
 */
package by.dalviria.shared.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.ui.activities.NavigationActivity;
import by.dalviria.finance.android.ui.activities.SplashActivity;
import by.dalviria.finance.android.ui.fragments.settings.widget.WidgetSettingsFragment;
import by.dalviria.rates.core.R;
import ratesserver.RatesServer;

/**
 * The home-screen widget as its host drives it: bound to an id, updated by broadcast, its views
 * applied from the RemoteViews it hands to AppWidgetManager and clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class RatesWidgetTest {
    private static final int WIDGET_ID = 7;

    /**
     * Started once for the class and shared by both tests.
     */
    private static RatesServer mServer;

    private Application mApp;
    private ShadowAppWidgetManager mHost;

    @BeforeClass
    public static void startServer() {
        mServer = AppDriver.server();
    }

    @Before
    public void addWidget() {
        mApp = RuntimeEnvironment.getApplication();
        mHost = Shadows.shadowOf(AppWidgetManager.getInstance(mApp));
        final ComponentName provider = new ComponentName(mApp, CourceAppWidgetProvider.class);
        mHost.bindAppWidgetId(WIDGET_ID, provider);
        // Requests are cleared before the update broadcast, so what the server holds afterwards
        // comes from this widget's loading.
        mServer.clearRequests();
        mApp.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID}));
    }

    @Test
    public void addedWidgetShowsTheServersRatesAndRefreshReloadsThem() {
        // Running the queued main-looper work lets the widget apply its loading state, which is
        // checked here before waiting for the rates.
        AppDriver.idle();
        assertEquals(View.VISIBLE, widget().findViewById(R.id.progressBar).getVisibility());
        waitForRates();
        final ViewGroup rows = widget().findViewById(R.id.rates);
        // All currency cells sit in a single row inside rates.
        assertEquals(1, rows.getChildCount());
        // The widget currencies, each with the National Bank rate and its change as the server
        // gives them, and the arrow (no change shows neither).
        final JsonArray best = bestRates();
        // The first three best-rate entries are matched by position with the three cells, which
        // show USD, EUR and RUB in that order.
        for (int i = 0; i < 3; i++) {
            final JsonObject rate = best.get(i).getAsJsonObject();
            final List<String> texts = AppDriver.texts(((ViewGroup) rows.getChildAt(0)).getChildAt(i));
            assertEquals(Arrays.asList("1 USD", "1 EUR", "100 RUB").get(i), texts.get(0));
            // number turns the shown text into a double; the 0.00005 tolerance lets text rounded
            // to four decimals match the server's value.
            assertEquals(rate.get("nb").getAsDouble(), number(texts.get(1)), 0.00005);
            // A cell with only two texts has no change text, which counts as a change of 0.
            assertEquals(rate.get("nb_diff").getAsDouble(), texts.size() > 2 ? number(texts.get(2)) : 0, 0.00005);
            final ImageView arrow = (ImageView) ((ViewGroup) rows.getChildAt(0)).getChildAt(i).findViewById(R.id.currency_arrow);
            // The arrow has a drawable exactly when the server's change is not 0.
            assertEquals(rate.get("nb_diff").getAsDouble() != 0, arrow.getDrawable() != null);
        }
        // The updated field must show two digits, a dot, two digits, a space and then a time as
        // hh:mm.
        assertTrue(((TextView) widget().findViewById(R.id.updated)).getText().toString().matches("\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));

        mServer.clearRequests();
        // Refresh must show the progress bar again and make the widget ask the server for
        // get_best_rates.
        widget().findViewById(R.id.refresh_parent).performClick();
        AppDriver.idle();
        assertEquals(View.VISIBLE, widget().findViewById(R.id.progressBar).getVisibility());
        waitForRates();
        assertTrue(requests().contains("get_best_rates"));
        assertEquals(3, ((ViewGroup) ((ViewGroup) widget().findViewById(R.id.rates)).getChildAt(0)).getChildCount());

        // The size hint goes by itself after its delay.
        assertEquals(View.VISIBLE, widget().findViewById(R.id.resize_hint_parent).getVisibility());
        // Moving the main looper's clock on by 31 seconds passes the hint's delay; waitFor then
        // gives the hiding time to take effect.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppDriver.waitFor("the hint hidden", () -> widget().findViewById(R.id.resize_hint_parent).getVisibility() == View.GONE, 20000);
    }

    @Test
    public void buttonsOpenTheAppAndHideTheHint() {
        waitForRates();
        widget().findViewById(R.id.settings_parent).performClick();
        AppDriver.idle();
        final Intent settings = Shadows.shadowOf(mApp).getNextStartedActivity();
        assertEquals("settings", settings.getStringExtra("widget_action.key"));
        // The activity that follow returns for a splash built from the settings intent must be
        // NavigationActivity, which then has to show WidgetSettingsFragment.
        final Activity activity = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class, settings).setup().get(), 20000);
        assertTrue(activity instanceof NavigationActivity);
        AppDriver.waitFor("widget settings", () -> AppDriver.shownScreen(activity) instanceof WidgetSettingsFragment, 20000);

        widget().findViewById(R.id.widget_courses).performClick();
        AppDriver.idle();
        final Intent main = Shadows.shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), main.getComponent().getClassName());
        // The courses button starts the splash activity without any widget action extra.
        assertEquals(null, main.getStringExtra("widget_action.key"));

        assertEquals(View.VISIBLE, widget().findViewById(R.id.resize_hint_parent).getVisibility());
        // The close button hides the hint without waiting for its delay.
        widget().findViewById(R.id.close).performClick();
        AppDriver.waitFor("the hint hidden", () -> widget().findViewById(R.id.resize_hint_parent).getVisibility() == View.GONE, 20000);
    }

    /**
     * Fetched from the host on every call rather than kept in a field.
     */
    private View widget() {
        return mHost.getViewFor(WIDGET_ID);
    }

    /**
     * The rates count as loaded when the view exists, the progress bar is not visible and rates
     * has at least one child; the wait lasts at most 20 seconds.
     */
    private void waitForRates() {
        AppDriver.waitFor("the widget's rates", () -> widget() != null
                && widget().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                && ((ViewGroup) widget().findViewById(R.id.rates)).getChildCount() > 0, 20000);
    }

    /** The server's best rates (USD, EUR, RUB first), asked for directly. */
    private static JsonArray bestRates() {
        try {
            // Posts a form-encoded request with a test auth key, the get_best_rates action and
            // city_id 0 as URL-encoded JSON params, then returns the exchangeRates array of the
            // JSON reply.
            final HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getUrl() + "/export/info_for_pda.php").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("auth_key=test&action=get_best_rates&params=" + URLEncoder.encode("{\"city_id\":0}", "UTF-8"))
                        .getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("exchangeRates");
            }
        } catch (IOException e) {
            // An IOException fails the test as an AssertionError instead of being declared by each
            // caller.
            throw new AssertionError(e);
        }
    }

    private static double number(String text) {
        // For example, "+0,0125" becomes "0.0125" and then 0.0125. A label such as "1 USD" would
        // throw NumberFormatException, so only value texts are passed in.
        return Double.parseDouble(text.replace(',', '.').replace("+", ""));
    }

    /**
     * Returns the action names of the requests the server currently holds.
     */
    private List<String> requests() {
        final List<String> actions = new java.util.ArrayList<>();
        for (RatesServer.Request request : mServer.getRequests()) {
            actions.add(request.getAction());
        }
        return actions;
    }
}
