// Stand-in for the analytics service: a plain replacement that sends nothing; only the members
// the app uses.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hit maps passed to {@link Tracker#send(Map)}.
 */
public final class HitBuilders {

    private HitBuilders() {
    }

    /** An event hit: category, action and an optional label. */
    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder(String category, String action) {
            fields.put("type", "event");
            fields.put("category", category);
            fields.put("action", action);
        }

        /** A null label is left out. */
        public EventBuilder setLabel(String label) {
            if (label != null) {
                fields.put("label", label);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    /** A screen view hit for the tracker's current screen name. */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> fields = new HashMap<>();
            fields.put("type", "screenview");
            return fields;
        }
    }
}
