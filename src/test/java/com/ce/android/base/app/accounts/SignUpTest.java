/*
 * Tests sign-up started from the sign-in screen. The first test submits with the email left out to
 * see the field errors, fills the form, accepts the terms on their own screen, and ends on sign-in
 * with the new email filled in. The second test sets a brand that requires an access code before
 * the app is launched. A refused code keeps the form open behind an error dialog, and another code
 * is then accepted.
 */
package com.ce.android.base.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.SignUpActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.util.brand.BaseOrderBrandProperties;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing up from the sign-in screen, with the form's checks, the terms of use screen and
 * the access code some brands ask for.
 */
public class SignUpTest extends AccountsTestSupport {

    @Test
    public void signUpCatchesMistakesThenCreatesTheAccount() {
        launch();
        app.tap("sign_in_link_to_sign_up");
        assertTrue(app.current() instanceof SignUpActivity);

        // Email and date of birth are left out, so the submit must fail.
        app.type("firstName", "Sam").type("lastName", "New").type("password", "Secret12")
                .type("confirmPassword", "Secret12").tap("sighUpButton");
        // Still on sign-up: the field errors stop the request.
        assertTrue(app.current() instanceof SignUpActivity);
        assertEquals("Please enter your email address.", error("email"));
        // the brand requires a date of birth: its error stops the sign-up too
        assertEquals("Please select your date of birth", error("dob"));

        // termOfUse opens the terms screen instead of ticking the box directly.
        app.type("email", "sam@example.com").type("dob", "04-12-1990").tap("termOfUse");
        assertTrue(app.current() instanceof TermsOfUseActivity);
        tick("terms_of_use_check_box");
        app.tap("terms_of_use_done_button");
        // Accepting on the terms screen hands the acceptance back and ticks the form's box.
        assertTrue(((CheckBox) app.find("termsAndCondition")).isChecked());

        app.tap("sighUpButton");
        // A successful sign-up goes back to sign-in rather than signing the user in.
        assertTrue(app.screen(), app.current() instanceof SignInActivity);
        assertTrue(app.screen().contains("Your account is ready. Please sign in."));
        // The sign-in email is prefilled with the address just registered.
        assertEquals("sam@example.com", ((TextView) app.find("sign_in_email")).getText().toString());
    }

    @Test
    public void accessCodeThatIsNotValidTodayIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // An anonymous brand that only turns on the access code requirement. It is set before
        // launch(), so the app starts with it.
        IncentivioAplication.getIncentivioAplicationInstance().setBrand(new BaseOrderBrandProperties(context) {
            @Override
            public boolean isSignUpAccessCodeRequired() {
                return true;
            }
        });
        launch();
        app.tap("sign_in_link_to_sign_up").type("firstName", "Sam").type("lastName", "Code")
                .type("email", "code@example.com").type("password", "Secret12").type("confirmPassword", "Secret12")
                .type("dob", "04-12-1990").type("sign_up_access_code_value", "OLD2019");
        // Here the terms box on the form is tapped directly instead of going through the terms
        // screen.
        tick("termsAndCondition");
        app.tap("sighUpButton");
        assertTrue(app.current() instanceof SignUpActivity);
        assertTrue(app.screen(), app.screen().contains("The access code is not valid."));

        // Closes the error dialog and submits again with another code, which leads to sign-in.
        app.tap("custom_dialog_button_ok").type("sign_up_access_code_value", "STAFF").tap("sighUpButton");
        assertTrue(app.screen(), app.current() instanceof SignInActivity);
    }
}
