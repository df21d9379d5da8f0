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
        }
        // Each Robolectric sandbox has its own server: the setting follows the one in use.
        System.setProperty(Config.SERVER_PROPERTY, sServer.getUrl());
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

    /**
     * Calls the app with a result receiver and an error receiver and waits, running the main
     * looper, for the result; an error fails the wait.
     */
    public static <T> T receive(String what,
            java.util.function.BiConsumer<by.dalviria.shared.observable.Receiver<T>, by.dalviria.shared.observable.Receiver<Throwable>> call) {
        final java.util.concurrent.atomic.AtomicReference<Object> result = new java.util.concurrent.atomic.AtomicReference<>();
        call.accept(result::set, e -> result.set(new AssertionError(what + " failed", e)));
        waitFor(what, () -> result.get() != null, 20000);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        @SuppressWarnings("unchecked")
        final T value = (T) result.get();
        return value;
    }

    /**
     * Empties every table of the app's database (its helper outlives the application of one test,
     * so a test starts from what earlier tests stored); the digits table stays.
     */
    public static void emptyDatabase(android.database.sqlite.SQLiteOpenHelper helper) {
        final android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
        final List<String> tables = new ArrayList<>();
        try (android.database.Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('integers', 'android_metadata', 'sqlite_sequence')", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        for (String table : tables) {
            db.delete(table, null, null);
        }
    }

    /**
     * Opens the side menu's item with this title as a user would: clicks its row in the menu's
     * list (MenuFragment in NavigationActivity's drawer).
     */
    public static void openMenuItem(Activity activity, String title) {
        // the <fragment> tag gives the menu's list its own id
        final android.widget.ListView list = (android.widget.ListView) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.menuFragment).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(title)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The fragment shown in NavigationActivity's screen container. */
    public static android.support.v4.app.Fragment shownScreen(Activity activity) {
        return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.primaryFragment);
    }

    /** The texts of each row of the list (header and ad rows too), as it shows them when scrolled to. */
    public static List<List<String>> rows(android.widget.ListView list) {
        final List<List<String>> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Taps the list's row at this position (headers counted). */
    public static void tapRow(android.widget.ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /**
     * Sets the clock to noon (GMT+3, the stand-in server's zone) of the latest weekday up to today,
     * when the data's places are open. The stand-in server reads this clock only in a test class
     * run with @Config(instrumentedPackages = "ratesserver"); call it before server() and in @Before.
     */
    public static void serverClockAtNoon() {
        final java.time.ZoneOffset zone = java.time.ZoneOffset.ofHours(3);
        java.time.LocalDate day = java.time.LocalDate.now(zone);
        while (day.getDayOfWeek().getValue() > 5) {
            day = day.minusDays(1);
        }
        android.os.SystemClock.setCurrentTimeMillis(day.atTime(12, 0).toInstant(zone).toEpochMilli());
    }

    /** The stand-in server's answer to an action, asked directly (params as JSON text). */
    public static com.google.gson.JsonObject ask(String action, String params) {
        try {
            final java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server().getUrl() + "/export/info_for_pda.php").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(("auth_key=test&action=" + action + "&params=" + java.net.URLEncoder.encode(params, "UTF-8")).getBytes("UTF-8"));
            try (java.io.Reader reader = new java.io.InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return new com.google.gson.JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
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

    /** Puts the device at this place, as the network location provider reports it. */
    public static void simulateLocation(Activity activity, double latitude, double longitude) {
        final android.location.LocationManager locationManager = (android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        final android.location.Location location = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        Shadows.shadowOf(locationManager).simulateLocation(location);
    }

    /** Waits for the activity to ask for permissions and grants them, as the user would; returns them. */
    public static List<String> grantRequestedPermissions(Activity activity) {
        waitFor("the permission request", () -> Shadows.shadowOf(activity).getLastRequestedPermission() != null, 30000);
        final org.robolectric.shadows.ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        final int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, android.content.pm.PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return java.util.Arrays.asList(request.requestedPermissions);
    }

    /** The views of the given type under the view, in layout order. */
    public static <T extends View> List<T> findViews(View view, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findViews(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
