/*
 * Adapts the Google Analytics tracker to the Tracker interface. Each call first sets the screen
 * name on the wrapped tracker, then sends one hit built from the arguments.
 */
package by.dalviria.shared.analytics;

import com.google.android.gms.analytics.HitBuilders;

import by.dalviria.shared.observable.Maybe;

public class AnalyticsTracker implements Tracker {
    private final com.google.android.gms.analytics.Tracker tracker;

    public AnalyticsTracker(final com.google.android.gms.analytics.Tracker t) {
        this.tracker = t;
    }

    @Override
    public void trackEvent(Maybe<String> screen, TrackingEvent event) {
        // An absent screen is set as an empty name, so an event does not carry over the screen set
        // by an earlier call.
        tracker.setScreenName(screen.orElse(""));
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getAction())
                .setLabel(event.getLabel())
                .setValue(event.getValue());

        tracker.send(builder.build());
    }

    @Override
    public void trackScreen(String screen) {
        tracker.setScreenName(screen);

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
