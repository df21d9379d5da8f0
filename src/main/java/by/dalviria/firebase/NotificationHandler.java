/*
 * Contract for passing received push messages into typed notifications and letting callers
 * subscribe to them by topic.
 */
package by.dalviria.firebase;

import by.dalviria.shared.observable.Subscribable;
import by.dalviria.shared.dispatch.Receiver;

import java.util.Map;

public interface NotificationHandler<Notification> {

    Subscribable<Receiver<Notification>> observe(String topic);

    void handleNotification(String topic, Map<String, String> remoteMessage);
}
