/*
 * Tests the settings screen against the local rates server. One test picks a start screen and
 * checks that a fresh launch opens it. The other toggles push and auto-refresh, and checks the two
 * store entries. openSettings launches the app, waits for best rates, opens Settings and checks
 * its six rows in order. settings() reads whichever fragment is shown, so it is called again after
 * each screen change. requested() scans the server's recorded requests, and the tests clear that
 * record first so only later requests count.
 */
package by.dalviria.finance.android.ui.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.charts.CurrenciesChartsFragment;
import by.dalviria.finance.android.ui.fragments.settings.start.ChangeStartScreenFragment;
import ratesserver.RatesServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String BCSE_TOPIC = "/topics/bcse_rates";

    /**
     * Static and shared by both tests, set once before the class runs. Each test clears its
     * requests before relying on them.
     */
    private static RatesServer mServer;

    @BeforeClass
    public static void startServer() {
        mServer = AppDriver.server();
    }

    @Test
    public void chosenStartScreenIsWhereTheNextStartOpens() {
        final Activity activity = openSettings();
        settings(activity).findViewById(R.id.change_start_screen).performClick();
        // Waits because the fragment change happens after the click returns.
        AppDriver.waitFor("start screens", () -> AppDriver.shownScreen(activity) instanceof ChangeStartScreenFragment, 20000);
        final RecyclerView list = AppDriver.shownScreen(activity).getView().findViewById(R.id.list);
        // The start screens offered, in order. A missing, extra or reordered entry fails the test.
        assertEquals(Arrays.asList(activity.getString(R.string.menu_best_rates), activity.getString(R.string.menu_currencies_charts),
                activity.getString(R.string.menu_rates_map), activity.getString(R.string.menu_converter),
                activity.getString(R.string.menu_conversion_rates), activity.getString(R.string.menu_places)),
                AppDriver.texts(list));
        // Clicks every row showing the charts title. The loop has no break.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(activity.getString(R.string.menu_currencies_charts))) {
                list.getChildAt(i).performClick();
            }
        }
        // Finishing the activity makes the next launch a new activity, which has to read the saved
        // choice.
        activity.finish();

        final Activity next = AppDriver.launch();
        AppDriver.waitFor("the charts", () -> AppDriver.shownScreen(next) instanceof CurrenciesChartsFragment, 20000);
    }

    @Test
    public void togglesAreKeptAndTakeEffectAndStoreItemsOpenTheStore() {
        final Activity activity = openSettings();

        // Push off, then on: each toggle runs the token job, which leaves or joins the rates topic.
        mServer.clearRequests();
        settings(activity).findViewById(R.id.push).performClick();
        // A userIdent request sent after the clear shows that the token job ran. The topic is
        // checked only after that, once the job has left or joined it.
        AppDriver.waitFor("the token sent", () -> requested("userIdent"), 20000);
        // Push starts out on, so the first click turns it off.
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(BCSE_TOPIC));
        mServer.clearRequests();
        settings(activity).findViewById(R.id.push).performClick();
        AppDriver.waitFor("the token sent", () -> requested("userIdent"), 20000);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(BCSE_TOPIC));

        settings(activity).findViewById(R.id.rate_app).performClick();
        // getNextStartedActivity takes the intents in the order they were started, so each read
        // follows its own click.
        final Intent rate = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        settings(activity).findViewById(R.id.other_apps).performClick();
        final Intent others = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, others.getAction());
        // Only the prefix is checked, and the message shows the whole data string on failure.
        assertTrue(others.getDataString(), others.getDataString().startsWith("market://search?q=pub:"));

        // Auto-refresh off: the next start shows the cached best rates without asking the server.
        settings(activity).findViewById(R.id.auto_refresh).performClick();
        activity.finish();
        // Cleared after finish, so only requests made by the new launch count.
        mServer.clearRequests();
        final Activity next = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.texts(next.getWindow().getDecorView()).contains("USD"), 20000);
        // Lets pending work run, so a best-rates request, if one were made, would be recorded
        // before the check.
        AppDriver.idle();
        assertFalse(requested("get_best_rates"));
    }

    private static Activity openSettings() {
        final Activity activity = AppDriver.launch();
        AppDriver.waitFor("best rates", () -> AppDriver.texts(activity.getWindow().getDecorView()).contains("USD"), 20000);
        AppDriver.openMenuItem(activity, activity.getString(R.string.menu_settings));
        AppDriver.waitFor("settings", () -> AppDriver.shownScreen(activity) instanceof SettingsFragment, 20000);
        // The settings rows in order, read from the fragment's view. Any change in titles or order
        // fails every test that opens settings.
        assertEquals(Arrays.asList(activity.getString(R.string.title_auto_refresh), activity.getString(R.string.title_push),
                activity.getString(R.string.title_change_start_screen), activity.getString(R.string.title_widget_settings),
                activity.getString(R.string.title_rate_app), activity.getString(R.string.title_other_apps)),
                AppDriver.texts(settings(activity)));
        return activity;
    }

    private static View settings(Activity activity) {
        // Returns the view of whichever fragment AppDriver reports as shown, so the result is
        // stale after a navigation.
        return AppDriver.shownScreen(activity).getView();
    }

    /**
     * True on the first request with that action. It is false when none match or when the record
     * is empty.
     */
    private static boolean requested(String action) {
        for (RatesServer.Request request : mServer.getRequests()) {
            if (request.getAction().equals(action)) {
                return true;
            }
        }
        return false;
    }
}
