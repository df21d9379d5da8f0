package by.dalviria.shared.widget;

/**
 * Anything that can show that work is in progress: a spinner, a refresh layout or a whole screen.
 */
public interface ProgressIndicator {
    void showProgress();

    void hideProgress();
}
