// Plain stand-in for the unserved Firebase Performance library: it measures nothing.
package com.google.firebase.perf.network;

/**
 * FirebasePerfUrlConnection
 * <p/>
 * Stands in for Firebase Performance's URL connection instrumentation; the connection is handed
 * back unchanged.
 */
public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /**
     * Returns the connection as it was given.
     *
     * @param connection a URLConnection
     * @return the same connection
     */
    public static Object instrument(Object connection) {
        return connection;
    }
}
