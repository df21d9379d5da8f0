/*
 * Supplies the message id passed to MessageView.showError.
 */
package by.dalviria.shared.ui.message;

public interface MessageIdProvider {
    String messageId();
}
