/*
 * Checks that CompositeTracker hands each screen and event call to each of its trackers in order,
 * including one wrapped in DebugTrackerWrapper. Two recorders write into one shared list. The
 * expected order shows that each call reaches both trackers before the next call starts.
 */
package by.dalviria.shared.analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import by.dalviria.shared.observable.Maybe;

@RunWith(RobolectricTestRunner.class)
public class CompositeTrackerTest {
    /**
     * A fresh list for each test instance. Its order is the order in which the recorders were
     * called.
     */
    private final List<String> mHits = new ArrayList<>();

    /**
     * Each hit is prefixed with the recorder's name, so one list tells the two trackers apart.
     */
    private Tracker recorder(final String name) {
        return new Tracker() {
            @Override
            public void trackScreen(String screenName) {
                mHits.add(name + " screen " + screenName);
            }

            @Override
            public void trackEvent(Maybe<String> screen, TrackingEvent event) {
                // Uses the event's and the screen's toString. The expected texts pin those forms,
                // for example "options:push_off:null:0" and "settings".
                mHits.add(name + " event " + event + " on " + screen);
            }
        };
    }

    @Test
    public void everyHitReachesEveryTrackerInOrderThroughTheReleaseWrapper() {
        // The application is not a debug build, so the wrapper hands hits on.
        final Tracker tracker = new CompositeTracker(new DebugTrackerWrapper(recorder("first")), recorder("second"));
        tracker.trackScreen("best_rates");
        tracker.trackEvent(Maybe.of("settings"), new TrackingEvent("options", "push_off"));
        // The screen reaches both trackers before the event reaches either, and "first" always
        // comes before "second".
        assertEquals(Arrays.asList(
                "first screen best_rates",
                "second screen best_rates",
                "first event options:push_off:null:0 on settings",
                "second event options:push_off:null:0 on settings"), mHits);
    }
}
