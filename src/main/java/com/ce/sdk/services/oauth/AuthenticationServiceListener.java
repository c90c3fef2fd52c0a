package com.ce.sdk.services.oauth;

import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of AuthenticationService token requests and refreshes.
 */
public interface AuthenticationServiceListener {

    /**
     * Called with the server's reply when the call succeeds.
     */
    void onAuthenticationServiceSuccess(AuthenticationResponse response);

    /**
     * Called when the call fails: 1004 carries the server's code and message, 1003 means no
     * usable reply arrived.
     */
    void onAuthenticationServiceError(IncentivioException e);
}
