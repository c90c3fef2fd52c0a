/*
 * Drives the signed-in app through the Messages section of the drawer. It checks the list's unread
 * marks, the detail screen, and deletion through its confirmation dialog. It also checks the retry
 * dialog shown when the shadowed ConnectivityManager reports no active network, and the move to
 * sign-in once the backend clock has passed the session. Each test starts from launchSignedIn and
 * reads the screen through the shared text, assertShown and isMarkedUnread helpers.
 */
package com.ce.android.base.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The inbox messages: listed (unread first), opened, marked read and deleted; the list again
 * after a lost connection, and the sign-in screen after an expired session, back to the main screen.
 */
public class MessagesTest extends MessagesTestSupport {

    @Test
    public void messagesAreListedOpenedMarkedReadAndDeleted() {
        launchSignedIn();
        open("Messages");
        assertEquals("Messages", text("action_bar_title"));
        assertTrue(isMarkedUnread("New on the menu"));
        assertFalse(isMarkedUnread("Welcome!"));

        app.pick("New on the menu");
        assertEquals("Buttermilk chicken, pickles and slaw on a toasted bun.", text("messages_detail_long_description"));
        app.tap("messages_detail_close");
        // Opening the message and closing its detail is enough to clear the unread mark of its
        // row.
        assertFalse(isMarkedUnread("New on the menu"));

        app.pick("Welcome!").tap("messages_detail_delete");
        assertShown("The message has been deleted.");
        app.tap("custom_dialog_button_ok");
        // After the OK tap the list no longer holds the deleted row, while the other message stays
        // listed.
        assertNotShown("Welcome!");
        assertShown("New on the menu");
    }

    @Test
    public void withoutAConnectionTheListIsFetchedOnRetry() {
        launchSignedIn();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here so it can be restored before the retry; setting null is
        // what makes the app see no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("Messages");
        assertShown("No internet connection. Please check your connection and try again.");

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Cancel on the no-connection dialog fetches the list again, and the fetch now succeeds
        // because the network was restored first.
        app.tap("custom_dialog_button_cancel");
        assertShown("New on the menu");
    }

    @Test
    public void anExpiredSessionOpensTheSignInScreen() {
        launchSignedIn();
        // Moves the backend clock by 2 * 3600 = 7200, which is enough here to expire the session
        // that launchSignedIn created.
        backend.advanceClock(2 * 3600);
        open("Messages");
        assertTrue(app.screen(), app.current() instanceof SignInActivity);

        // signed in again, the user is back on the one main screen, with nothing stale under it
        app.type("sign_in_email", USER).type("sign_in_password", PASSWORD).tap("sign_in_button");
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        // isTaskRoot confirms MainActivity sits at the bottom of its task, so no earlier screen is
        // left beneath it; the opened list is printed if not.
        assertTrue(app.opened().toString(), app.current().isTaskRoot());
    }
}
