/*
 * The hit maps use plain keys such as type and category, while the real builders use Analytics'
 * short parameter names.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (Google Play services is not on this host): build the
 * parameter maps of event and screen view hits for Tracker.send.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public EventBuilder() {
            mParams.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }

        public EventBuilder setValue(long value) {
            return set("value", Long.toString(value));
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mParams);
        }

        private EventBuilder set(String key, String value) {
            if (value != null) {
                mParams.put(key, value);
            } else {
                mParams.remove(key);
            }
            return this;
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("type", "screenview");
            return params;
        }
    }
}
