/*
 * Tests the screen an order opens for authentication before payment, started as the cart and
 * payment screens start it: with a signed-in flag and a redirect type in the intent.
 * startOrderAuthentication launches OrderAuthenticationActivity and returns it. assertResult
 * checks that the screen finished with RESULT_OK and the expected authentication flag in its
 * result intent. Each test then reads the customer that OrderManager holds, to see what the chosen
 * path put on the order.
 */
package com.ce.android.base.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ce.android.base.app.activity.OrderAuthenticationActivity;
import com.ce.android.base.app.util.OrderManager;
import com.ce.sdk.domain.order.Customer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The authentication an order asks for before payment, as the cart and payment screens start
 * it: guest details, sign-in followed by the "more info" check, and the "more info" form.
 */
public class OrderAuthenticationTest extends AccountsTestSupport {

    /**
     * The flag goes into EXTRA_ORDER_AUTHENTICATION_STATUS and tells the screen whether a session
     * already exists. The redirect type is always 0 here.
     */
    private Activity startOrderAuthentication(boolean isSignedIn) {
        app.start(new Intent(RuntimeEnvironment.getApplication(), OrderAuthenticationActivity.class)
                .putExtra(OrderAuthenticationActivity.EXTRA_ORDER_AUTHENTICATION_STATUS, isSignedIn)
                .putExtra(OrderAuthenticationActivity.EXTRA_REDIRECT_TYPE, 0));
        // Fails at once if the start led to another screen, so later taps never act on the wrong
        // activity.
        assertTrue(app.current() instanceof OrderAuthenticationActivity);
        return app.current();
    }

    /**
     * The default passed to getBooleanExtra is the opposite of the expected value, so a result
     * intent without the flag fails the check. For example, expecting true with no extra reads
     * false.
     */
    private static void assertResult(Activity screen, boolean isAuthenticated) {
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(isAuthenticated, shadow.getResultIntent()
                .getBooleanExtra(OrderAuthenticationActivity.EXTRA_ORDER_AUTHENTICATION_STATUS, !isAuthenticated));
    }

    @Test
    public void guestDetailsGoOnTheOrder() {
        launch();
        // Started without a session, so both the guest and the sign-in paths are offered.
        Activity screen = startOrderAuthentication(false);
        app.tap("continue_guest_button").type("guest_details_first_name", "Gus").type("guest_details_last_name", "Guest")
                .type("guest_details_email", "gus@").type("guest_details_phone_number", "6175550123")
                .tap("guest_details_continue_button");
        // "gus@" is refused with a field error, and the screen stays open.
        assertEquals("Please enter a valid email address.", error("guest_details_email"));
        assertFalse(screen.isFinishing());

        app.type("guest_details_email", "gus@example.com").tap("guest_details_continue_button");
        // A guest order finishes with the flag false: details are taken, but nobody is
        // authenticated.
        assertResult(screen, false);
        Customer customer = OrderManager.getOrderManagerInstance().getCustomer();
        assertEquals("gus@example.com", customer.getEmail());
        assertEquals("6175550123", customer.getPhone());
    }

    @Test
    public void signInWithCompleteProfileGoesStraightOn() {
        launch();
        Activity screen = startOrderAuthentication(false);
        // Switches the screen from its sign-up form to the sign-in form.
        app.tap("sign_up_link_to_sign_in");
        signIn(USER, PASSWORD);
        assertResult(screen, true);
        assertEquals("user-1", OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
    }

    @Test
    public void moreInfoFormAsksForTheMissingPhone() {
        launchSignedIn();
        // Clearing the phone in the settings and confirming the save leaves the profile without a
        // phone, which is what makes the "more info" form appear.
        openSettings().type("settings_phone_number", "").tap("settings_save_button").tap("custom_dialog_button_ok");
        Activity screen = startOrderAuthentication(true);
        // The form is prefilled from the signed-in profile.
        assertEquals("Dana", ((TextView) app.find("fragment_auth_more_info_first_name_edit_text")).getText().toString());

        // Done with the phone still empty is refused with the 10-digit error.
        app.tap("fragment_auth_more_info_done_button");
        assertEquals("Please enter a 10-digit phone number.", error("fragment_auth_more_info_phone_number_masked_edit_text"));
        app.type("fragment_auth_more_info_phone_number_masked_edit_text", "6175550111").tap("fragment_auth_more_info_done_button");
        // the caller knew of the session: the result only says the details are complete
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("6175550111", OrderManager.getOrderManagerInstance().getCustomer().getPhone());
    }
}
