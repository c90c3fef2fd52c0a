package com.ce.android.base.app.accounts;

import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.host.AppDriver;
import com.ce.android.base.app.host.AppTestSupport;
import com.ce.sdk.domain.oauth.AuthenticationResponse;

/**
 * Steps that the accounts tests share: signing in on the sign-in screen and reading a field's
 * error.
 */
abstract class AccountsTestSupport extends AppTestSupport {

    /**
     * Opens the settings from the main screen's drawer.
     */
    protected AppDriver openSettings() {
        return app.pick("Settings");
    }

    protected void signIn(String email, String password) {
        // Expects the sign-in screen to be current. Both fields are typed before the tap.
        app.type("sign_in_email", email).type("sign_in_password", password).tap("sign_in_button");
    }

    protected void tick(String idName) {
        app.tap(idName);
    }

    protected String error(String idName) {
        // Null when the field shows no error, so tests can assert that no error is shown.
        CharSequence error = ((TextView) app.find(idName)).getError();
        return error == null ? null : error.toString();
    }

    protected static AuthenticationResponse session() {
        // Null after sign-out or after the session has been cleared.
        return IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession();
    }
}
