/*
 * Covers two failure paths of the user services. A sign-up with an email already in use reaches
 * the error listener, and a call made with no listener set throws at once.
 */
package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UpdatePasswordService;
import com.ce.sdk.services.user.UserSignUpListener;
import com.ce.sdk.services.user.UserSignUpService;

import org.junit.Test;

public class UserServicesTest extends SdkServiceTestSupport {

    @Test
    public void aRefusedSignUpReachesTheErrorListener() throws Exception {
        UserSignUpService service = bind(UserSignUpService.class);
        service.setUserSignUpListener(listener(UserSignUpListener.class));
        // USER is the email the seeded user signs in with elsewhere, which makes this sign-up a
        // duplicate.
        service.signUp(new SignUpRequest("Sam", "New", USER, "EN", null, null, null, "Secret1", null, null));
        assertError("onSignUpError", "USER_ALREADY_EXISTS");
    }

    @Test
    public void aMissingListenerThrows1002() {
        UpdatePasswordService service = bind(UpdatePasswordService.class);
        // No listener is set on this service, so updatePassword throws straight from the call
        // instead of reporting through a listener, and nothing needs to settle.
        IncentivioException e = assertThrows(IncentivioException.class,
                () -> service.updatePassword(new UpdatePasswordRequest(PASSWORD, "Secret2")));
        assertEquals(1002, e.getStatusCode());
    }
}
