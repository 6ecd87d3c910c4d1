/*
 * Stand-in for Firebase Performance Monitoring (firebase-perf, not served): traces are kept in
 * memory and nothing is sent.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    /** A new trace under the given name, already started. */
    public static Trace startTrace(String traceName) {
        Trace trace = Trace.create(traceName);
        trace.start();
        return trace;
    }

    /** A new trace under the given name; the caller starts it. */
    public Trace newTrace(String traceName) {
        return Trace.create(traceName);
    }
}
