package by.dalviria.shared.dispatch;

/**
 * Interested in receiving messages of type {@param Type} with specified type identifier
 *
 */
public interface Receiver<Type> {
    /**
     * Handle received notification with specified type identifier
     *
     * @param type Notification type identifier
     * @param message Received notification message
     */
    void receive(final String type, final Type message);
}
