/*
 * Stand-in for firebase-perf's URL connection instrumentation (not served): the connection is
 * handed back as it is, since no network trace is sent.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
