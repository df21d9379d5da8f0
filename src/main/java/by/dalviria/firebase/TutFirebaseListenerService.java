/*
 * Passes each received push message's sender and data map to the notification handler, which is
 * looked up once when the service is constructed.
 */
package by.dalviria.firebase;

import by.dalviria.shared.util.HelperLocator;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TutFirebaseListenerService extends FirebaseMessagingService {

    private final NotificationHandler notificationHandler;

    public TutFirebaseListenerService() {
        // The handler is fetched in the constructor, so it must be available from the helper
        // locator before the service is created.
        notificationHandler = HelperLocator.getHelper(NotificationHandler.class);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A null message is ignored.
        if (message != null)
            notificationHandler.handleNotification(message.getFrom(), message.getData());
    }
}
