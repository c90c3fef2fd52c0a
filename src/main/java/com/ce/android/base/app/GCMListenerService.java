/*
 * Turns each Firebase Cloud Messaging push into a local notification by logging the sender and
 * payload, adding a flag to payloads that carry a message or offer id, and passing the message
 * text and payload to CommonUtils.generateNotification. A full-reset command from the instance ID
 * service ends the handling with no notification.
 */
package com.ce.android.base.app;

import android.util.Log;

import com.ce.android.base.app.util.CommonUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class GCMListenerService extends FirebaseMessagingService {

    private static final String TAG = GCMListenerService.class.getSimpleName();


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();

        Log.i(TAG, "FCM Message received from " + from);

        // The raw Map type lets a Boolean value be put into the string payload below; this same
        // map, with any added flag, is what generateNotification receives.
        Map data = remoteMessage.getData();

        // Stays empty when the payload has no "message" key or is null, and the notification is
        // still generated with it.
        String message = "";

        if (data != null) {

            Log.d(TAG, "Bundle data (GCM) : " + data);

            if (data.containsKey("message")) {
                message = data.get("message").toString();

                Log.d(TAG, "Message received : " + data.get("message"));
            }

            if (data.containsKey("MessageID")) {

                Log.d(TAG, "MessageID received : " + data.get("MessageID"));
                // MessageID and OfferID both put the same key, so a payload carrying both still
                // ends up with a single flag entry.
                data.put("is_push_notification_data", true);
            }

            if (data.containsKey("OfferID")) {


                Log.d(TAG, "OfferID received : " + data.get("OfferID"));
                data.put("is_push_notification_data", true);

            }

            // Both keys must be present, and both values are compared ignoring case; this return
            // is the only path that skips the notification.
            if (data.containsKey("CMD") && data.containsKey("from"))
            {

                String cmd = data.get("CMD").toString();
                String from_key = data.get("from").toString();
                // full reset command from the instance id service: no notification
                if(cmd.equalsIgnoreCase("RST_FULL") && from_key.equalsIgnoreCase("google.com/iid"))
                {
                    return;
                }
            }

        }

        // Reached for every payload except the reset command, including a null payload.
        CommonUtils.generateNotification(this, message, data);

    }

}
