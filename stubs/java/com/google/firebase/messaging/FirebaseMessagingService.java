// Plain stand-in for Firebase Cloud Messaging, whose messages come only from Google's servers: no message arrives by itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * FirebaseMessagingService
 * <p/>
 * Stands in for the service that Firebase Cloud Messaging hands each received message to.
 * Nothing is received here; whoever plays the messaging library calls
 * {@link #onMessageReceived(RemoteMessage)} with the message.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called with each received message; does nothing here.
     *
     * @param remoteMessage the message
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
