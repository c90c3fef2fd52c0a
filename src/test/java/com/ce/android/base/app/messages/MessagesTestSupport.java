package com.ce.android.base.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.host.AppDriver;
import com.ce.android.base.app.host.AppTestSupport;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Steps that the messages tests share: opening a section from the drawer, reading the screen, the
 * unread mark of a list row, and the notifications the app has posted.
 */
abstract class MessagesTestSupport extends AppTestSupport {

    /**
     * Opens the main screen's drawer and picks the entry, as a user does.
     */
    protected AppDriver open(String entry) {
        openSection(entry);
        return app;
    }

    protected void assertShown(String text) {
        // Texts are matched with their quotes, so "Welcome!" is not found inside "Welcome in!".
        assertTrue(text + " not on screen:\n" + app.screen(), app.screen().contains("\"" + text + "\""));
    }

    protected void assertNotShown(String text) {
        // Quoted like assertShown, so a longer text that merely contains this one does not fail
        // it.
        assertTrue(text + " on screen:\n" + app.screen(), !app.screen().contains("\"" + text + "\""));
    }

    /**
     * Whether the messages list shows the row with this title as unread.
     */
    protected boolean isMarkedUnread(String title) {
        ViewGroup list = (ViewGroup) app.find("messages_list");
        // Only the rows the list has laid out as children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.messages_item_title)).getText().toString())) {
                return row.findViewById(R.id.messages_item_unread).getVisibility() == View.VISIBLE;
            }
        }
        // A missing row fails the test rather than reading as not unread.
        throw new AssertionError("no row " + title + ":\n" + app.screen());
    }

    /**
     * The notifications the app shows, oldest first.
     */
    protected static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification the app has posted and not cancelled.
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Taps the only notification shown, as the user would in the notification shade.
     */
    protected void tapOnlyNotification(String expectedText) {
        List<Notification> shown = notifications();
        // Exactly one may be shown, so a stray or duplicate notification fails here.
        assertEquals(1, shown.size());
        assertEquals(expectedText, shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The notification's pending intent is started directly, as tapping it would fire it.
        Intent intent = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        app.start(intent);
    }
}
