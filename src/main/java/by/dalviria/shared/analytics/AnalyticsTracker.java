package by.dalviria.shared.analytics;

import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.g_2;

import by.dalviria.shared.observable.Maybe;

public class AnalyticsTracker implements Tracker {
    private final g_2 tracker;

    public AnalyticsTracker(final g_2 t) {
        this.tracker = t;
    }

    @Override
    public void trackEvent(Maybe<String> screen, TrackingEvent event) {
        tracker.a(screen.orElse(""));
        // When the event was built without them, the label is null and the value 0.
        final d_2.a_2 builder = new d_2.a_2()
                .a(event.getCategory())
                .b(event.getAction())
                .c(event.getLabel())
                .a(event.getValue());

        tracker.a(builder.a());
    }

    @Override
    public void trackScreen(String screen) {
        tracker.a(screen);

        // The screen is set on the tracker before this object is passed to it.
        tracker.a(new d_2.d_3().a());
    }
}
