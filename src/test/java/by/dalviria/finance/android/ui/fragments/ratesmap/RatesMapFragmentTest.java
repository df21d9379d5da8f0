/*
 * Drives the rates map screen under Robolectric against a local rates server. The test opens the
 * map, zooms out until branches stand apart, and checks each marker's label against the rate that
 * the server itself returns. Marker labels are drawn into bitmaps, so the shadow keeps the text
 * that each IconGenerator.makeIcon call was given, keyed by the bitmap it returned, and labels()
 * reads each marker ImageView's bitmap back to that text. The test then switches the filter from
 * sell to buy through its popup, and opens a marker's info window to reach the branch screen.
 * Class setup changes the default time zone and server property, and teardown puts both back.
 */
package by.dalviria.finance.android.ui.fragments.ratesmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.ui.IconGenerator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;

/**
 * Menu Rates map as a user in Minsk sees it. A marker's label is drawn into its picture, so the
 * labels are read where the app makes them: IconGenerator.makeIcon, recorded by the shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RatesMapFragmentTest.ShadowLabelledIconGenerator.class)
public class RatesMapFragmentTest {
    /**
     * Place ids that may show at the zoom used. The check only needs every shown marker to be
     * among them, not that all of them show.
     */
    private static final List<String> MINSK_BRANCHES = Arrays.asList("100", "101", "102", "200", "201", "300", "301", "402");
    private static final String SERVER_PROPERTY = by.dalviria.finance.android.core.app.Config.SERVER_PROPERTY;
    /**
     * The server property as it was before this class ran. Null means it was unset, so teardown
     * clears it instead of setting it.
     */
    private static String sServerUrl;
    private static TimeZone sTimeZone;

    @BeforeClass
    public static void startServer() {
        // This class runs in a sandbox of its own (for its shadow), where AppDriver starts a server
        // of its own: fresh, so that its newest rates (10 minutes old) are still fresh. The other
        // sandboxes' server becomes the app's again afterwards.
        sServerUrl = System.getProperty(SERVER_PROPERTY);
        // The old property is read before this call, so sServerUrl holds the previous server and
        // not this class's own.
        AppDriver.server();
        // The map reads the rates' update times in Belarus time, as a user's phone in Minsk has it.
        sTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Minsk"));
    }

    @AfterClass
    public static void restoreTimeZoneAndServer() {
        // Restores the JVM-wide default, because the change made in setup would otherwise leak
        // into other test classes run in the same JVM.
        TimeZone.setDefault(sTimeZone);
        if (sServerUrl == null) {
            System.clearProperty(SERVER_PROPERTY);
        } else {
            System.setProperty(SERVER_PROPERTY, sServerUrl);
        }
    }

    @Test
    public void markersShowTheChosenRateAndLeadToTheBranch() throws IOException {
        final Activity activity = AppDriver.launch();
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_rates_map));
        // The first load ends when its progress goes.
        AppDriver.waitFor("the map", () -> activity.findViewById(R.id.rate_filter) != null
                && AppDriver.texts(activity.findViewById(R.id.rate_filter)).contains("Продажа")
                && !activity.findViewById(R.id.progress_parent).isShown(), 30000);
        // Before any filter is touched, the currency filter already shows the dollar.
        assertTrue(AppDriver.texts(activity.findViewById(R.id.currency_filter)).contains("1 доллар США"));
        // Three quick taps: the map reports one camera change, at zoom 12, where Minsk's branches
        // stand apart.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.zoom_out).performClick();
        }
        // Branch 102's dollar rate is fresh; the older ones hide their digits.
        final String sell = serverRate(102, "sellRate");
        // Polls, because labels are redrawn later. Until branch 102's marker exists, get returns
        // null, equals is false, and the wait goes on.
        AppDriver.waitFor("the sell rates", () -> sell.equals(labels(activity).get("102")), 30000);
        final Map<String, String> labels = labels(activity);
        // At least five distinct places must show, all of them Minsk branches. On failure the
        // message prints the whole label map.
        assertTrue(labels.toString(), labels.size() > 4 && MINSK_BRANCHES.containsAll(labels.keySet()));
        // A stale rate keeps the label's shape of one digit, a point and four more, but every
        // digit is replaced by "?".
        assertEquals("?.????", labels.get("100"));
        assertTrue(activity.findViewById(R.id.bottom_banner).isShown());

        activity.findViewById(R.id.rate_filter).performClick();
        AppDriver.idle();
        // The rate filter opens a popup, so its rows are read from Robolectric's latest popup
        // window and its first ListView.
        final ListView choices = AppDriver.findViews(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class).get(0);
        // Clicks every visible row whose texts include "Покупка" (buy). There is no break, so a
        // second matching row would be clicked too.
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (AppDriver.texts(choices.getChildAt(i)).contains("Покупка")) {
                choices.performItemClick(choices.getChildAt(i), i, choices.getItemIdAtPosition(i));
            }
        }
        // Fetched only after the switch is made, and compared the same way as the sell rate.
        final String buy = serverRate(102, "buyRate");
        AppDriver.waitFor("the buy rates", () -> buy.equals(labels(activity).get("102")), 30000);
        assertTrue(AppDriver.texts(activity.findViewById(R.id.rate_filter)).contains("Покупка"));

        // Markers are found by their content description, which is the place id. Clicking one
        // opens its info window.
        marker(activity, "102").performClick();
        AppDriver.idle();
        // The info window is taken to be the only direct child of the MapView with no content
        // description, since markers and clusters carry one. If none is found, get() throws
        // NoSuchElementException.
        final View window = AppDriver.findViews(activity.findViewById(R.id.map), View.class).stream()
                .filter(view -> view.getParent() instanceof MapView && view.getContentDescription() == null).findFirst().get();
        final List<String> texts = AppDriver.texts(window);
        // The first four texts are the bank, the branch, its address and its hours, in that order.
        assertEquals(Arrays.asList("Банк Полесье", "Пункт обмена валют №7", "ул. Бобруйская, 6, здание вокзала", "Круглосуточно"),
                texts.subList(0, 4));
        // and the update time.
        assertEquals(texts.toString(), 5, texts.size());
        // Clicking the info window leads to the branch screen. Its scroll view must show the
        // branch's name.
        window.performClick();
        AppDriver.waitFor("the branch screen", () -> activity.findViewById(R.id.scroll_view) != null
                && AppDriver.texts(activity.findViewById(R.id.scroll_view)).contains("Пункт обмена валют №7"), 30000);
    }

    /** Each marker's label by its place's id; clusters are left out. */
    private static Map<String, String> labels(Activity activity) {
        // A HashMap accepts null values, so a marker whose bitmap was not made through makeIcon
        // maps to null rather than being skipped.
        final Map<String, String> labels = new HashMap<>();
        for (MapView map : AppDriver.findViews(activity.getWindow().getDecorView(), MapView.class)) {
            for (ImageView marker : AppDriver.findViews(map, ImageView.class)) {
                final CharSequence title = marker.getContentDescription();
                // Skips markers without a content description, clusters, and drawables that are
                // not bitmaps, because only a bitmap can be looked up in the shadow's record.
                if (title != null && !"cluster".contentEquals(title) && marker.getDrawable() instanceof BitmapDrawable) {
                    labels.put(title.toString(), ShadowLabelledIconGenerator.label(((BitmapDrawable) marker.getDrawable()).getBitmap()));
                }
            }
        }
        return labels;
    }

    /**
     * Returns the first ImageView in any MapView whose content description equals the title.
     * String.valueOf turns a missing description into "null", so such a view matches only the
     * title "null".
     */
    private static View marker(Activity activity, String title) {
        for (MapView map : AppDriver.findViews(activity.getWindow().getDecorView(), MapView.class)) {
            for (ImageView marker : AppDriver.findViews(map, ImageView.class)) {
                if (title.contentEquals(String.valueOf(marker.getContentDescription()))) {
                    return marker;
                }
            }
        }
        // Fails the test at once when no marker has that title, instead of returning null to the
        // caller.
        throw new AssertionError("no marker " + title);
    }

    /** The server's dollar rate of the place, as the map writes it. */
    private static String serverRate(long place, String field) throws IOException {
        // Asks whatever server the property names at call time, so it reaches this class's own
        // server. setDoOutput makes the request a POST.
        final HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY) + "/export/info_for_pda.php").openConnection();
        connection.setDoOutput(true);
        // Asks for one place's USD to BYN rate. The city id is passed exactly as given here.
        final String params = "{\"city_id\": 15800, \"places\": [" + place + "], \"fromCurrency\": \"USD\", \"toCurrency\": \"BYN\"}";
        try (OutputStream out = connection.getOutputStream()) {
            // A form body whose params field is the URL-encoded JSON above. The stream is closed
            // before the answer is read.
            out.write(("auth_key=test&action=get_currency_rates&params=" + URLEncoder.encode(params, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            final JsonObject answer = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Takes the first place's first exchange rate and reads the named field as a double. A
            // missing array or field throws here.
            final double rate = answer.getAsJsonArray("places").get(0).getAsJsonObject()
                    .getAsJsonArray("exchangeRates").get(0).getAsJsonObject().get(field).getAsDouble();
            // Locale.US keeps the decimal point a '.', whatever the default locale is, and %.4f
            // rounds to four places.
            return String.format(Locale.US, "%.4f", rate);
        }
    }

    /** Makes the icons as the library does, and keeps the text each was made with. */
    @Implements(IconGenerator.class)
    public static class ShadowLabelledIconGenerator {
        /**
         * Keyed by identity, so two icons that are equal in content but made from different texts
         * keep separate labels. Synchronized because makeIcon and the test's reads may run on
         * different threads. Entries are never removed.
         */
        private static final Map<Bitmap, String> LABELS = Collections.synchronizedMap(new IdentityHashMap<>());

        @RealObject
        private IconGenerator mRealGenerator;

        @Implementation
        protected Bitmap makeIcon(CharSequence text) {
            // Calls the real makeIcon through the reflector. Calling mRealGenerator.makeIcon
            // directly would land in this shadow again and recurse.
            final Bitmap icon = reflector(IconGeneratorReflector.class, mRealGenerator).makeIcon(text);
            // Stored after the real icon is made, under that exact bitmap. A null text would throw
            // here.
            LABELS.put(icon, text.toString());
            return icon;
        }

        /**
         * Returns null for a bitmap that was not recorded by makeIcon.
         */
        static String label(Bitmap icon) {
            return LABELS.get(icon);
        }
    }

    @ForType(IconGenerator.class)
    interface IconGeneratorReflector {
        @Direct
        Bitmap makeIcon(CharSequence text);
    }
}
