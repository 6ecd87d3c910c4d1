/*
 * Stand-in for Firebase Crashlytics (the served versions lack recordException(Throwable,
 * CustomKeysAndValues)): keys, log lines and recorded exceptions are kept in memory, the last
 * MAX_ENTRIES of each list; nothing is sent.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final int MAX_ENTRIES = 64;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new HashMap<>();
    private final ArrayDeque<String> logs = new ArrayDeque<>();
    private final ArrayDeque<Report> reports = new ArrayDeque<>();
    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void log(String message) {
        add(logs, message);
    }

    public void recordException(Throwable throwable) {
        recordException(throwable, new CustomKeysAndValues.Builder().build());
    }

    /** The given keys apply to this report only, over the keys set before. */
    public synchronized void recordException(Throwable throwable, CustomKeysAndValues keysAndValues) {
        Map<String, String> keys = new HashMap<>(customKeys);
        keys.putAll(keysAndValues.keysAndValues);
        add(reports, new Report(throwable, keys));
    }

    private static <T> void add(ArrayDeque<T> entries, T entry) {
        if (entries.size() == MAX_ENTRIES) {
            entries.removeFirst();
        }
        entries.addLast(entry);
    }

    private static final class Report {
        final Throwable throwable;
        final Map<String, String> keys;

        Report(Throwable throwable, Map<String, String> keys) {
            this.throwable = throwable;
            this.keys = keys;
        }
    }
}
