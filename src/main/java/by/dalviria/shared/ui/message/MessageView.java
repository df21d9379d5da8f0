package by.dalviria.shared.ui.message;

/**
 * TutBaseFragment picks up its host activity as this interface when the activity implements it.
 */
public interface MessageView {

    void showError(MessageIdProvider message);

    void showInfo(String message);
}
