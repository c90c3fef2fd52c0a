/*
 * Tests the settings screen of a signed-in user. One test checks that the profile fields load,
 * that a bad phone number is refused, and that saved values appear when the screen is opened
 * again. The other test picks a profile picture from the gallery by answering the screen's content
 * request with a temporary file, then checks the confirmation shown.
 */
package com.ce.android.base.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The settings screen's profile details and profile picture.
 */
public class SettingsTest extends AccountsTestSupport {

    @Test
    public void profileDetailsAreLoadedAndSaved() {
        launchSignedIn();
        openSettings();
        assertEquals(USER, text("settings_email"));
        assertEquals("Dana", text("settings_first_name"));

        // "617555" has only six digits, so the save is refused with the 10-digit error.
        app.type("settings_phone_number", "617555").tap("settings_save_button");
        assertEquals("Please enter a 10-digit phone number.", error("settings_phone_number"));

        app.type("settings_last_name", "Doe").type("settings_phone_number", "6175550100").tap("settings_save_button");
        assertTrue(app.screen(), app.screen().contains("Your profile has been updated."));

        // The screen is closed and opened again, so the asserts read stored values, not what is
        // still typed.
        app.tap("custom_dialog_button_ok").back();
        openSettings();
        assertEquals("Doe", text("settings_last_name"));
        assertEquals("6175550100", text("settings_phone_number"));
    }

    @Test
    public void profilePictureFromTheGalleryIsUploaded() throws IOException {
        launchSignedIn();
        openSettings().tap("settings_change_photo_button").pick("Choose from gallery");

        // the gallery answers with the picked picture, as Android would
        File picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        ShadowActivity screen = shadowOf(app.current());
        // Choosing the gallery starts an activity for result; this takes that recorded request.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivers RESULT_OK with the file's Uri back to the settings screen, as the gallery app
        // would.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Lets the upload started by the result finish before the message is checked.
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Your profile picture has been updated."));
    }
}
