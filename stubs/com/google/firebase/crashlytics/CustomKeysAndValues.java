/*
 * Stand-in for Firebase Crashlytics' CustomKeysAndValues (see FirebaseCrashlytics): keys with
 * their values as text.
 */
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class CustomKeysAndValues {
    final Map<String, String> keysAndValues;

    CustomKeysAndValues(Builder builder) {
        keysAndValues = new HashMap<>(builder.keysAndValues);
    }

    /**
     * Unlike Firebase's builder, this one has no putBoolean, putDouble or putFloat.
     */
    public static class Builder {
        private final Map<String, String> keysAndValues = new HashMap<>();

        public Builder putString(String key, String value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            keysAndValues.put(key, Long.toString(value));
            return this;
        }

        public Builder putInt(String key, int value) {
            keysAndValues.put(key, Integer.toString(value));
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(this);
        }
    }
}
