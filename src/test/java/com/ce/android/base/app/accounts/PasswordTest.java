/*
 * Drives the app's screens through the shared test support to check the password flows: a reset
 * request from the sign-in screen, first for an address no account uses and then for the known
 * user; a reset request opened from the sign-up screen, which must return there; and a password
 * change that first fails on a wrong current password and then succeeds. Each test starts the app
 * with launch or launchSignedIn, then taps and types by view name and asserts on the dialog text
 * and the current activity.
 */
package com.ce.android.base.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ce.android.base.app.activity.ChangePasswordActivity;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.SignUpActivity;
import com.ce.android.base.app.util.CommonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Asking for a password reset mail from the sign-in and sign-up screens, and changing
 * the password from the settings.
 */
public class PasswordTest extends AccountsTestSupport {

    @Test
    public void passwordResetFromSignInScreen() {
        launch();
        // An address that no account uses must be refused with a dialog before the known user's
        // address is tried.
        app.tap("sign_in_link_to_forgot_password").type("request_password_reset_email", "nobody@example.com")
                .tap("request_password_reset_button");
        assertTrue(app.screen(), app.screen().contains("No account uses this email address."));

        // Dismissing the refusal leaves the reset form open, so the same field is filled again,
        // this time with the known user.
        app.tap("custom_dialog_button_ok").type("request_password_reset_email", USER).tap("request_password_reset_button");
        assertTrue(app.screen(), app.screen().contains("We have sent you an email with a link to reset your password."));
        app.tap("custom_dialog_button_ok");
        // After the confirmation is dismissed, the flow must end back on the sign-in screen, and
        // the lookup of its sign-in button checks that screen again.
        assertTrue(app.current() instanceof SignInActivity);
        app.find("sign_in_button");
    }

    @Test
    public void passwordResetLinkOfSignUpScreenReturnsThere() {
        launch();
        app.tap("sign_in_link_to_sign_up").tap("sign_up_link_to_reset_password_link")
                .type("request_password_reset_email", USER).tap("request_password_reset_button")
                .tap("custom_dialog_button_ok");
        // The reset screen was opened from sign-up, so dismissing the confirmation must return to
        // SignUpActivity, not to sign-in.
        assertTrue(app.current() instanceof SignUpActivity);
        app.find("sighUpButton");
    }

    @Test
    public void changePasswordReportsWrongCurrentPasswordThenChangesIt() {
        launchSignedIn();
        openSettings().tap("settings_change_password_button");
        assertTrue(app.current() instanceof ChangePasswordActivity);

        // The new and confirm fields match, so the only fault in this first try is the current
        // password.
        app.type("activity_change_pwd_edit_text_current_pwd", "Wrong-password")
                .type("activity_change_pwd_edit_text_new_pwd", "Newpass22")
                .type("activity_change_pwd_edit_text_confirm_new_pwd", "Newpass22")
                .tap("activity_change_pwd_save_button");
        assertTrue(app.screen(), app.screen().contains("The current password is not correct."));
        app.tap("custom_dialog_button_ok");
        assertTrue(app.current() instanceof ChangePasswordActivity);

        // Only the current password is retyped: the new and confirm fields still hold Newpass22
        // from the failed try on the same screen.
        app.type("activity_change_pwd_edit_text_current_pwd", PASSWORD).tap("activity_change_pwd_save_button");
        assertTrue(app.screen(), app.screen().contains("Your password has been changed."));
        app.tap("custom_dialog_button_ok");
        assertTrue(app.current() instanceof FragmentHostActivity);
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("myPreference", Context.MODE_PRIVATE).getString("password", null);
        // The saved password must be the new one but not in plain text: it must differ from
        // Newpass22 and decrypt to it.
        assertNotEquals("Newpass22", stored);
        assertEquals("Newpass22", CommonUtils.decryptPassword(stored));
    }
}
