// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics v4) which no Maven package serves here; sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The setters here drop their values and build() returns an empty map, unlike the library, whose
 * build() returns the hit's parameters.
 */
public class HitBuilders {
    public static class AppViewBuilder {
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }

    public static class EventBuilder {
        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public EventBuilder setValue(long value) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }

    public static class ExceptionBuilder {
        public ExceptionBuilder setDescription(String description) {
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
