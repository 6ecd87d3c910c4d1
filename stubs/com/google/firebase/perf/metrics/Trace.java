/*
 * Stand-in for firebase-perf's Trace (not served): records its name, attributes and metrics in
 * memory; nothing is sent.
 */
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private final Map<String, Long> metrics = new HashMap<>();
    private boolean running;

    private Trace(String name) {
        this.name = name;
    }

    public static Trace create(String name) {
        return new Trace(name);
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    /**
     * Firebase ignores increments on a trace that has not started or has stopped, but this stub
     * counts them regardless of running.
     */
    public synchronized void incrementMetric(String metricName, long incrementBy) {
        metrics.merge(metricName, incrementBy, Long::sum);
    }
}
