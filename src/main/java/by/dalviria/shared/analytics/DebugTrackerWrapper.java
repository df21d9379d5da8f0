/*
 * Guards a tracker so that debug builds only log calls. The debug flag is read from the
 * application on every call, and the wrapped tracker is reached only when the flag is off.
 */
package by.dalviria.shared.analytics;

import android.util.Log;

import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;

public class DebugTrackerWrapper implements Tracker {
    private final Tracker wrapped;

    public DebugTrackerWrapper(Tracker wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void trackEvent(Maybe<String> screen, TrackingEvent event) {
        if (TutApplication.getInstance().isDebug()) {
            // The log text uses the event's toString, category:action:label:value.
            Log.d("NoDebugTrackingWrapper", "trackEvent: " + event + "(" + screen + ")");
        } else {
            wrapped.trackEvent(screen, event);
        }
    }

    @Override
    public void trackScreen(String screen) {
        if (TutApplication.getInstance().isDebug()) {
            Log.d("NoDebugTrackingWrapper", "trackScreen: " + screen);
        } else {
            wrapped.trackScreen(screen);
        }
    }
}
