package by.dalviria.shared.ui.fragment;

/**
 * TutBaseFragment reports this name to the Tracker each time the fragment starts.
 */
public interface ScreenNameProvider {

    /**
     * @return Name of the fragment to be used for analytics purposes
     */
    String getScreenName();
}
