// Stand-in for the vendor's analytics SDK: builders of screen, event and setting-preference logs.
// build() gives the log as a plain map.
package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LogBuilders {
    public static class ScreenViewBuilder {
        protected final Map<String, String> mLog = new HashMap<>();

        public ScreenViewBuilder setScreenView(String screenView) {
            mLog.put("pn", screenView);
            return this;
        }

        public ScreenViewBuilder setDimension(Map<String, String> dimension) {
            if (dimension != null) {
                mLog.putAll(dimension);
            }
            return this;
        }

        public Map<String, String> build() {
            mLog.put("t", "pv");
            return new HashMap<>(mLog);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mLog = new HashMap<>();

        public EventBuilder setScreenView(String screenView) {
            mLog.put("pn", screenView);
            return this;
        }

        public EventBuilder setEventName(String eventName) {
            mLog.put("en", eventName);
            return this;
        }

        public EventBuilder setEventValue(long value) {
            mLog.put("ev", String.valueOf(value));
            return this;
        }

        public EventBuilder setDimension(Map<String, String> dimension) {
            if (dimension != null) {
                mLog.putAll(dimension);
            }
            return this;
        }

        public Map<String, String> build() {
            mLog.put("t", "ev");
            return new HashMap<>(mLog);
        }
    }

    public static class SettingPrefBuilder {
        private final Map<String, Set<String>> mPrefs = new HashMap<>();

        public SettingPrefBuilder addKey(String prefName, String key) {
            Set<String> keys = mPrefs.get(prefName);
            if (keys == null) {
                keys = new java.util.HashSet<>();
                mPrefs.put(prefName, keys);
            }
            keys.add(key);
            return this;
        }

        public SettingPrefBuilder addKeys(String prefName, Set<String> keys) {
            for (String key : keys) {
                addKey(prefName, key);
            }
            return this;
        }

        public Map<String, Set<String>> build() {
            return new HashMap<>(mPrefs);
        }
    }
}
