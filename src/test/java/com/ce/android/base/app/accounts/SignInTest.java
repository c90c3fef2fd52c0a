/*
 * Checks signing in through the sign-in screen. It covers a remembered sign-in, after which a
 * later start signs in without typing, and a wrong password that leaves no session and no remember
 * flag. It also covers a brand that shows the main screen first, where opening the settings is
 * what asks for the sign-in. Results are read through the session helper and through the app's
 * private "myPreference" file, which preferences() opens on each call.
 */
package com.ce.android.base.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.activity.AuthenticationActivity;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing in with the password grant, "remember me" and the automatic sign-in at start, and
 * the sign-in that a section asks for when the brand shows the main screen first.
 */
public class SignInTest extends AccountsTestSupport {

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
    }

    @Test
    public void signInWithRememberMeThenSignInAutomaticallyAtStart() {
        launch();
        assertTrue(app.current() instanceof SignInActivity);
        assertEquals("Forgot password?", text("sign_in_link_to_forgot_password"));
        tick("sign_in_remember_me");
        signIn(USER, PASSWORD);
        // The screen text is the assertion message, so a failure shows what was on screen instead
        // of the main screen.
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        assertNotNull(session());
        assertTrue(preferences().getBoolean("automatic_sign_in", false));
        // The default PASSWORD is returned only when the key is missing, so this fails both when
        // nothing was stored and when the password was stored as plain text.
        assertNotEquals(PASSWORD, preferences().getString("password", PASSWORD));

        // a later start signs in by itself with the remembered credentials
        IncentivioAplication.getIncentivioAplicationInstance().clearAuthenticationSession();
        // The session was cleared just before, so only the automatic sign-in at start can make
        // MainActivity current and the session non-null again.
        launch();
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        assertNotNull(session());
    }

    @Test
    public void wrongPasswordIsReportedAndNothingIsRemembered() {
        launch();
        tick("sign_in_remember_me");
        signIn(USER, "Wrong-password");
        assertTrue(app.current() instanceof SignInActivity);
        assertTrue(app.screen(), app.screen().contains("The email address or password is not correct."));
        assertNull(session());
        // The default false also lets a missing key pass, so the test checks only that no true
        // flag was written after the failed sign-in.
        assertFalse(preferences().getBoolean("remember_me", false));
    }

    @Test
    public void homeScreenFirstBrandSignsInWhenASectionNeedsIt() {
        // Replaces the brand with one whose login flow is HOME_SCREEN_FIRST; every other property
        // comes from the base brand.
        IncentivioAplication.getIncentivioAplicationInstance().setBrand(
                new BaseOrderBrandProperties(RuntimeEnvironment.getApplication()) {
                    @Override
                    public LoginFlow getLoginFlow() {
                        return LoginFlow.HOME_SCREEN_FIRST;
                    }
                });
        // The automatic sign-in flag is set beforehand, yet the launch must still show
        // MainActivity with no session.
        preferences().edit().putBoolean("automatic_sign_in", true).commit();
        launch();
        assertTrue(app.screen(), app.current() instanceof MainActivity);
        assertNull(session());

        // Opening the settings without a session must bring up AuthenticationActivity; after
        // signing in, the settings open in FragmentHostActivity and show the signed-in email.
        openSettings();
        assertTrue(app.screen(), app.current() instanceof AuthenticationActivity);
        signIn(USER, PASSWORD);
        assertTrue(app.screen(), app.current() instanceof FragmentHostActivity);
        assertNotNull(session());
        assertEquals(USER, ((TextView) app.find("settings_email")).getText().toString());
    }
}
