/*
 * Drives the push path under Robolectric. A payload is started into TutFirebaseListenerService as
 * an intent, and the posted notification is read from the shadow NotificationManager. Its content
 * intent is then sent, and the launch is followed until NavigationActivity shows
 * BestRatesFragment. The second test checks that switching off push in Config stops posting, and
 * that a payload without a message still posts, with the app name as ticker.
 */
package by.dalviria.finance.android.core.remote.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.ui.activities.NavigationActivity;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesFragment;
import by.dalviria.finance.android.ui.fragments.settings.start.StartScreens;
import by.dalviria.firebase.TutFirebaseListenerService;
import by.dalviria.shared.util.HelperLocator;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Test
    public void aPushPostsItsMessageAndATapOpensBestRates() throws Exception {
        // Another start screen, so that only the tap can bring Best rates.
        HelperLocator.getHelper(Config.class).updateStartScreen(StartScreens.CONVERTER);
        // The message under rates becomes the notification's text.
        push("{\"rates\":{\"message\":\"USD 3.25\"}}");
        final List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("USD 3.25", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent acts as the tap. AppDriver.idle() lets the queued work run,
        // and after that the notification must be gone.
        posted.get(0).contentIntent.send();
        AppDriver.idle();
        assertTrue(notifications().getAllNotifications().isEmpty());
        // The started intent names the activity class. Building that class from the intent and
        // calling setup() runs its lifecycle like a real launch.
        final Intent launch = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The cast fails the test unless follow ends on a NavigationActivity.
        final NavigationActivity navigation = (NavigationActivity) AppDriver.follow(first, 20000);
        // Polls until the primary fragment container holds a BestRatesFragment.
        AppDriver.waitFor("best rates", () -> navigation.getSupportFragmentManager().findFragmentById(R.id.primaryFragment) instanceof BestRatesFragment, 20000);
    }

    @Test
    public void nothingIsPostedWithPushOffAndAPushWithoutTextIsTickedWithTheAppName() {
        final Config config = HelperLocator.getHelper(Config.class);
        // With push switched off, the same payload must post nothing.
        config.setPushNotificationsEnabled(false);
        push("{\"rates\":{\"message\":\"USD 3.25\"}}");
        assertTrue(notifications().getAllNotifications().isEmpty());

        config.setPushNotificationsEnabled(true);
        // An empty rates object carries no message, yet a notification is still posted, and its
        // ticker falls back to the app_name string.
        push("{\"rates\":{}}");
        final List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), posted.get(0).tickerText.toString());
    }

    /** Delivers a push as the push service does: to the app's messaging service, with its payload. */
    private static void push(String payload) {
        // The from extra names the topic and payload carries the JSON. startCommand(0, 1) runs
        // after create() with no flags and start id 1.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutFirebaseListenerService.class)
                .putExtra("from", "/topics/bcse_rates")
                .putExtra("payload", payload);
        Robolectric.buildService(TutFirebaseListenerService.class, intent).create().startCommand(0, 1);
    }

    private static ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
