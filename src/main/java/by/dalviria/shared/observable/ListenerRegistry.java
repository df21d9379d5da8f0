/*
 * Keeps subscribers in a copy-on-write list and lets subclasses run an action on each one in
 * subscription order. Because iteration works on a snapshot, subscribing or unsubscribing during
 * doAction does not throw, and the change takes effect on the next pass. The same listener can be
 * added twice.
 */
package by.dalviria.shared.observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry<Listener> implements Subscribable<Listener> {

    private List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();

    @Override
    public void subscribe(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unSubscribe(Listener listener) {
        // Only the first matching entry is removed, so a listener added twice stays subscribed
        // once.
        mListeners.remove(listener);
    }

    public void unSubscribeAll() {
        mListeners.clear();
    }

    protected void doAction(ListenerAction<Listener> action) {
        for (Listener listener : mListeners) {
            // An exception thrown by one action stops the loop, and later listeners are skipped.
            action.doIt(listener);
        }
    }

}
