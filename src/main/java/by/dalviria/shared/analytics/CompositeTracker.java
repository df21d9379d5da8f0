/*
 * Fans each tracking call out to a fixed array of trackers in array order, so one Tracker
 * reference can feed several backends.
 */
package by.dalviria.shared.analytics;

import by.dalviria.shared.observable.Maybe;

/**
 * Forwards every call to all given trackers
 *
 */
public class CompositeTracker implements Tracker {
    private final Tracker[] trackers;

    public CompositeTracker(final Tracker... trackers) {
        // Only the array itself is checked. An empty array makes every call a no-op, and a null
        // element throws when a call reaches it.
        if (trackers == null) {
            throw new IllegalArgumentException("trackers cannot be null");
        }
        this.trackers = trackers;
    }

    @Override
    public void trackEvent(final Maybe<String> screen, final TrackingEvent event) {
        for (final Tracker tracker : trackers) {
            tracker.trackEvent(screen, event);
        }
    }

    @Override
    public void trackScreen(final String screenName) {
        for (final Tracker tracker : trackers) {
            tracker.trackScreen(screenName);
        }
    }
}
