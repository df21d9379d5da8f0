/*
 * Tests the push token job against the local rates server. First the main looper is moved a day
 * ahead, so the job scheduled at start sends a userIdent request with the FCM token, platform and
 * device model, and joins the rates topic. Then, with push turned off, starting the instance-ID
 * listener service runs the job at once. It sends the same token and leaves the topic.
 * awaitUserIdent polls the server's record and parses the params of the last userIdent request.
 */
package by.dalviria.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import by.dalviria.finance.android.AppDriver;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.util.HelperLocator;
import ratesserver.RatesServer;

@RunWith(RobolectricTestRunner.class)
public class TutFirebaseSubscriberTest {
    private static final String TOPIC = "/topics/bcse_rates";

    private static RatesServer mServer;

    @BeforeClass
    public static void startServer() {
        mServer = AppDriver.server();
    }

    @Test
    public void jobScheduledAtStartSendsTheTokenAndATokenRefreshRunsItAtOnce() throws Exception {
        mServer.clearRequests();
        // Starting unsubscribed and with no recorded requests means the subscription and request
        // seen later can only come from the job.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC);
        // The job scheduled when the application starts runs a day later.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        final JsonObject ident = awaitUserIdent();
        // Reads the token the same way as the job is expected to, with the app's sender id and the
        // "FCM" scope, so the two can be compared.
        final String token = FirebaseInstanceId.getInstance().getToken(TutApplication.getInstance().getFCMSenderId(), "FCM");
        assertEquals(token, ident.get("token").getAsString());
        assertEquals("android", ident.get("platform").getAsString());
        assertTrue(ident.getAsJsonObject("device-info").has("model"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(TOPIC));

        // With push off, a token refresh runs the job at once and leaves the rates topic.
        HelperLocator.getHelper(Config.class).setPushNotificationsEnabled(false);
        // Cleared, so the wait below sees only the refresh's request and not the earlier one.
        mServer.clearRequests();
        // Creates the service and delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(TutFirebaseInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(token, awaitUserIdent().get("token").getAsString());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(TOPIC));
    }

    private static JsonObject awaitUserIdent() {
        // A one-element array, because the lambda can only write through an effectively final
        // reference. The loop keeps the last matching request, not the first.
        final RatesServer.Request[] found = new RatesServer.Request[1];
        AppDriver.waitFor("userIdent", () -> {
            for (RatesServer.Request request : mServer.getRequests()) {
                if ("userIdent".equals(request.getAction())) {
                    found[0] = request;
                }
            }
            return found[0] != null;
        }, 20000);
        // The params are parsed as a JSON object. Params that are not a JSON object throw here.
        return new JsonParser().parse(found[0].getParams()).getAsJsonObject();
    }
}
