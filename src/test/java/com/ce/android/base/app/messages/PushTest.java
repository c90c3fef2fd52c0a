/*
 * Feeds data messages to the app's GCMListenerService and follows the notification it posts, as
 * read from the shadowed NotificationManager, to the screen its content intent opens. One push
 * points at a message. One arrives while signed out and routes through sign-in. A full reset
 * command from the instance-id sender must post nothing. The last test signs in through
 * OrderAuthenticationActivity and checks the stored device token, both in the shared preferences
 * and on the backend, before and after sign-out.
 */
package com.ce.android.base.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ce.android.base.app.GCMListenerService;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.OrderAuthenticationActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A received push shows a notification whose tap lands on the messages screen (at once,
 * or after the sign-in it asks for); the device token is registered with the backend after a
 * sign-in and unregistered at sign-out.
 */
public class PushTest extends MessagesTestSupport {

    /**
     * Hands the app's messaging service a message, as Firebase Cloud Messaging does.
     */
    private static void receivePush(String... keysAndValues) {
        // The arguments must come in key, value pairs: index i is a key and i + 1 its value, each
        // pair becoming one string entry of the data bundle.
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // setupService creates the service and runs its onCreate under Robolectric before the
        // message is handed to it.
        Robolectric.setupService(GCMListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void aPushShowsANotificationThatOpensItsMessage() {
        launchSignedIn();
        // Points the push at message dmsg-2, whose detail text is what the tap is expected to show
        // inside the Messages section.
        receivePush("from", "1234", "message", "Try the Crispy Chicken Sandwich.", "MessageID", "dmsg-2",
                "is_notification_load_on_message_fragment", "true");
        tapOnlyNotification("Try the Crispy Chicken Sandwich.");
        assertTrue(app.screen(), app.current() instanceof FragmentHostActivity);
        assertEquals("Messages", text("action_bar_title"));
        assertEquals("Buttermilk chicken, pickles and slaw on a toasted bun.", text("messages_detail_long_description"));
    }

    @Test
    public void aPushTappedWhileSignedOutLandsOnTheMessagesAfterSignIn() {
        launch();
        // Started without a session, so the tap has to pass through sign-in before reaching
        // Messages.
        receivePush("from", "1234", "message", "$5 off $20 is waiting for you.", "OfferID", "doffer-1");
        tapOnlyNotification("$5 off $20 is waiting for you.");
        assertTrue(app.screen(), app.current() instanceof SignInActivity);

        app.type("sign_in_email", USER).type("sign_in_password", PASSWORD).tap("sign_in_button");
        assertTrue(app.screen(), app.current() instanceof FragmentHostActivity);
        assertEquals("Messages", text("action_bar_title"));
    }

    @Test
    public void aFullResetFromTheInstanceIdServiceShowsNoNotification() {
        launchSignedIn();
        // A full reset command from the instance-id sender is handled without posting any
        // notification.
        receivePush("CMD", "RST_FULL", "from", "google.com/iid");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void theDeviceTokenIsRegisteredAfterSignInAndUnregisteredAtSignOut() {
        launchSignedIn();
        // Signs in again through the order authentication screen; this sign-in is the one that
        // must register the device token.
        app.start(new Intent(RuntimeEnvironment.getApplication(), OrderAuthenticationActivity.class)
                .putExtra(OrderAuthenticationActivity.EXTRA_ORDER_AUTHENTICATION_STATUS, false)
                .putExtra(OrderAuthenticationActivity.EXTRA_REDIRECT_TYPE, 0));
        app.tap("sign_up_link_to_sign_in").type("sign_in_email", USER).type("sign_in_password", PASSWORD).tap("sign_in_button");
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // The token the app stored under gcmDeviceId is the key the backend is checked for.
        String token = preferences.getString("gcmDeviceId", null);
        assertTrue(preferences.getBoolean("gcmRegisteredWithServer", false));
        assertTrue(backend.hasDevice(USER, token));

        // signing out from the settings unregisters the device while the session still holds
        open("Settings").tap("settings_sign_out_button").tap("custom_dialog_button_ok");
        assertEquals(app.screen(), SignInActivity.class, app.current().getClass());
        assertFalse(backend.hasDevice(USER, token));
        // The default is true so that only a stored false passes this check.
        assertFalse(preferences.getBoolean("gcmRegisteredWithServer", true));
    }
}
