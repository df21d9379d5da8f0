package by.dalviria.shared.observable;

/**
 * Add or remove a listener for later notifications.
 */
public interface Subscribable<Listener> {
    void subscribe(Listener listener);

    void unSubscribe(Listener listener);

}
