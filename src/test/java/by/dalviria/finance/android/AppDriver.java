package by.dalviria.finance.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.ui.activities.SplashActivity;
import ratesserver.RatesServer;

/**
 * Drives the app as Android would on Robolectric: the stand-in rates server, the launcher activity,
 * then each activity it starts; the main looper runs while background work finishes.
 */
public final class AppDriver {
    private AppDriver() {
    }

    private static RatesServer sServer;

    /**
     * The stand-in server, started once and pointed at by the app's server setting; call it from
     * a @BeforeClass method, since the application reads the setting when it is created.
     */
    public static synchronized RatesServer server() {
        if (sServer == null) {
            sServer = RatesServer.start(0);
            System.setProperty(Config.SERVER_PROPERTY, sServer.getUrl());
        }
        return sServer;
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** Runs the main looper with its clock moved on a little, so delayed work comes due. */
    public static void idle() {
        final ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        looper.idleFor(java.time.Duration.ofMillis(50));
    }

    /** Starts the launcher activity and follows it to the activity it hands over to. */
    public static Activity launch() {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return follow(splash.get(), 20000);
    }

    /** Waits for the activity to start another one and creates that one, as the host would. */
    public static Activity follow(Activity from, long timeoutMillis) {
        final Intent[] next = new Intent[1];
        waitFor("the next activity", () -> {
            next[0] = Shadows.shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        }, timeoutMillis);
        try {
            @SuppressWarnings("unchecked")
            final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Asks the stand-in server an action directly, as the app's clients do, and returns its JSON answer. */
    public static com.google.gson.JsonObject ask(String action, String params) {
        try {
            final java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    new java.net.URL(server().getUrl() + "/export/info_for_pda.php").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(("auth_key=test&action=" + action + "&params="
                    + java.net.URLEncoder.encode(params, "UTF-8")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            try (java.io.Reader reader = new java.io.InputStreamReader(connection.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)) {
                return new com.google.gson.JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the side menu's row whose text is the title, as a user opening that screen. */
    public static void openMenuItem(Activity activity, String title) {
        final android.widget.ListView list = (android.widget.ListView) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.menuFragment).getView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                final int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no menu row " + title + " in " + texts(list));
    }

    /**
     * Empties the cached currencies (with the lists' visibility and order) and NB archive, so the
     * next start loads them afresh: the database helper outlives a test (ORMLite keeps it in a static).
     */
    public static void forgetCurrencies() {
        final by.dalviria.finance.android.core.orm.DatabaseHelper helper =
                ((by.dalviria.finance.android.core.app.FinanceTutBy) org.robolectric.RuntimeEnvironment.getApplication()).getDatabaseHelper();
        try {
            com.j256.ormlite.table.TableUtils.clearTable(helper.getConnectionSource(), by.dalviria.finance.android.orm.entities.Currency.class);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
        helper.getWritableDatabase().delete("rates_archive", null, null);
    }
}
