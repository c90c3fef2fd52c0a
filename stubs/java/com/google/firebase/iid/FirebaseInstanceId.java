// Plain stand-in for the unserved Firebase instance id library: it issues a local token.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * FirebaseInstanceId
 * <p/>
 * Stands in for the Firebase instance id of this app install. Its token is made here once per
 * run of the app, where the library would get one from its servers.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = "local-" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    /**
     * The instance id of this app install.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The push token of this app install.
     */
    public String getToken() {
        // Never null here; Firebase's getToken may give null.
        return token;
    }
}
