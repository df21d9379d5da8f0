/*
 * Routes incoming push messages to subscribers by notification type. The extractor turns the
 * message's payload string into a map from type to notification, and each entry goes to the
 * dispatcher registered for that type. Dispatchers are created by observe and kept in one shared
 * map, so entries whose type has never been observed are dropped.
 */
package by.dalviria.firebase;

import android.text.TextUtils;
import android.util.Log;

import by.dalviria.shared.dispatch.Extractor;
import by.dalviria.shared.dispatch.Receiver;
import by.dalviria.shared.dispatch.ReceiverDispatcher;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Subscribable;
import by.dalviria.shared.util.HelperLocator;

import java.util.HashMap;
import java.util.Map;

public class FirebaseNotificationHandler<Notification> implements NotificationHandler {

    private Map<String, ReceiverDispatcher<Notification>> handlers = new HashMap<>();
    private Extractor<Notification> extractor;

    public FirebaseNotificationHandler(Extractor<Notification> extractor) {
        this.extractor = extractor;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleNotification(String serviceName, Map remoteMessage) {
        // String.valueOf turns a missing payload into the text "null", which is not empty, so that
        // text still reaches the extractor.
        final String payload = String.valueOf(remoteMessage.get("payload"));
        Log.d("FirebaseNotification", "FirebaseNotificationsHandler.handleNotification: \n" + remoteMessage.toString());
        if (!TextUtils.isEmpty(payload)) {
            try {
                // The cast is unchecked. A null result dispatches nothing.
                Map<String, Notification> notificationMap = (Map<String, Notification>) extractor.extract(payload);
                if (notificationMap != null) {
                    for (String type : notificationMap.keySet()) {
                        dispatch(serviceName, notificationMap.get(type), handlers.get(type));
                    }
                }
            } catch (Throwable e) {
                // Errors from extraction and from receivers during dispatch are logged here and
                // not rethrown.
                HelperLocator.getHelper(ErrorLogger.class).logException(e);
            }
        }
    }

    private void dispatch(String serviceName, Notification item, ReceiverDispatcher<Notification> dispatcher) {
        if (dispatcher != null) {
            dispatcher.receive(serviceName, item);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Subscribable<Receiver<Notification>> observe(String type) {
        // Repeated calls with one type return the same dispatcher, so every observer of a type
        // shares it.
        ReceiverDispatcher<Notification> notificationReceiverDispatcher = handlers.get(type);
        if (notificationReceiverDispatcher == null) {
            handlers.put(type, notificationReceiverDispatcher = new ReceiverDispatcher<>());
        }
        return notificationReceiverDispatcher;
    }
}
