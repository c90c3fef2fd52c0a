package com.ce.android.base.app.accounts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.host.AppDriver;
import com.ce.android.base.app.host.AppTestSupport;
import com.ce.sdk.domain.oauth.AuthenticationResponse;

/**
 * Steps that the accounts tests share: signing in on the sign-in screen, reading a field's error,
 * and waiting for work that finishes on a background thread (signing out).
 */
abstract class AccountsTestSupport extends AppTestSupport {

    /**
     * Opens the settings from the main screen's drawer.
     */
    protected AppDriver openSettings() {
        return app.pick("Settings");
    }

    protected void signIn(String email, String password) {
        app.type("sign_in_email", email).type("sign_in_password", password).tap("sign_in_button");
    }

    protected void tick(String idName) {
        app.tap(idName);
    }

    protected String error(String idName) {
        CharSequence error = ((TextView) app.find(idName)).getError();
        return error == null ? null : error.toString();
    }

    protected static AuthenticationResponse session() {
        return IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession();
    }

    /**
     * Settles until the given screen is shown, for steps that end on a background thread.
     */
    protected void waitFor(Class<? extends Activity> screen) throws InterruptedException {
        for (int i = 0; i < 200 && !screen.isInstance(app.current()); i++) {
            Thread.sleep(25);
            app.settle();
        }
        assertTrue(app.screen(), screen.isInstance(app.current()));
    }
}
