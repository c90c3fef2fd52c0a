// Plain stand-in for a message received from Firebase Cloud Messaging (its messages come only from Google's servers).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * RemoteMessage
 * <p/>
 * Stands in for a message received from Firebase Cloud Messaging, built from the bundle the
 * message arrives as: "from" is its sender, and the entries are its data.
 */
public class RemoteMessage {

    private final Bundle bundle;

    /**
     * Creates the message from the bundle it arrived as.
     *
     * @param bundle the data entries, with the sender under "from"
     */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    /**
     * The sender of the message.
     */
    public String getFrom() {
        return bundle.getString("from");
    }

    /**
     * The data entries of the message, as a new map of strings.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        // Unlike Firebase, keys such as "from" stay in the data.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                data.put(key, value.toString());
            }
        }
        return data;
    }
}
