/*
 * Base for registrars that subscribe the device to push topics and unsubscribe it; the Registrar
 * methods are left to subclasses.
 */
package by.dalviria.firebase;

import by.dalviria.shared.dispatch.Registrar;

import com.google.firebase.messaging.FirebaseMessaging;

public abstract class TopicSubscriberBase implements Registrar {

    protected void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    protected void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
