/*
 * Acts as a single receiver that relays each message and its type through the inherited listener
 * registry.
 */
package by.dalviria.shared.dispatch;

import by.dalviria.shared.observable.ListenerRegistry;

/**
 * Forwards received messages to every registered receiver
 *
 */
public class ReceiverDispatcher<Data> extends ListenerRegistry<Receiver<Data>> implements Receiver<Data> {
    private static void deliver(final String type, final Object data, final Receiver receiver) {
        receiver.receive(type, data);
    }

    @Override
    public void receive(final String type, final Data data) {
        // The lambda captures type and data, and the registry's doAction decides which registered
        // receivers it runs on.
        doAction((receiver) -> deliver(type, data, receiver));
    }
}
