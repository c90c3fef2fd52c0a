package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of UserSignUpService.signUp.
 */
public interface UserSignUpListener {

    /**
     * Called with the server's reply when the call succeeds.
     */
    void onSignUpSuccess(SignUpResponse response);

    /**
     * Called when the call fails: 1004 carries the server's code and message, 1003 means no
     * usable reply arrived.
     */
    void onSignUpError(IncentivioException e);
}
