package by.dalviria.shared.analytics;

import by.dalviria.shared.observable.Maybe;

/**
 * Wrapping builds of google analytics tracker builders
 */
public interface Tracker {
    void trackScreen(String screenName);
    /**
     * screen is optional; event always carries a category and an action.
     */
    void trackEvent(Maybe<String> screen, TrackingEvent event);
}
