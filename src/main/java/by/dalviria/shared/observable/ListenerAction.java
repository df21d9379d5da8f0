/*
 * Callback that ListenerRegistry.doAction applies to each subscriber.
 */
package by.dalviria.shared.observable;

public interface ListenerAction<Listener> {

    void doIt(Listener listener);
}
