/*
 * Stand-in for Firebase messaging's FirebaseMessaging (the push service is not served here): the
 * topics this install is subscribed to, kept in memory; getSubscribedTopics() reads them for checks.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        synchronized (mTopics) {
            mTopics.add(topic);
        }
    }

    public void unsubscribeFromTopic(String topic) {
        synchronized (mTopics) {
            mTopics.remove(topic);
        }
    }

    /**
     * A copy of the subscribed topics, in the order they were first subscribed.
     */
    public Set<String> getSubscribedTopics() {
        synchronized (mTopics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(mTopics));
        }
    }
}
