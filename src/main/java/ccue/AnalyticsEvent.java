/*
 * Carries one analytics event as a name plus string parameters. The nested builder collects
 * parameters in insertion order and gives each built event its own copy, so later puts on the
 * builder leave events already built unchanged.
 */
package ccue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: a name and its string parameters.
 */
public final class AnalyticsEvent {
    public final String name;
    public final Map<String, String> params;

    public AnalyticsEvent(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public String toString() {
        // Appends the map's own text form, e.g. name "start" with one parameter a=1 prints
        // "start{a=1}", and an empty map prints "start{}".
        return name + params;
    }

    public static class EventBuilder {
        private final String mName;
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public EventBuilder(String name) {
            mName = name;
        }

        public EventBuilder put(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        public AnalyticsEvent build() {
            return new AnalyticsEvent(mName, new LinkedHashMap<>(mParams));
        }
    }
}
