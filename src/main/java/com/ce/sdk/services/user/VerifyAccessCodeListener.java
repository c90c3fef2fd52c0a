package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of UserSignUpService.verifyAccessCode. A code that the server does not
 * verify is reported as an error with the code USER_ACCESS_CODE_NOT_FOUND.
 */
public interface VerifyAccessCodeListener {

    /**
     * Called with the server's reply when the call succeeds.
     */
    void onVerifyAccessCodeSuccess(VerifyAccessCodeResponse response);

    /**
     * Called when the call fails: 1004 carries the server's code and message, 1003 means no
     * usable reply arrived.
     */
    void onVerifyAccessCodeError(IncentivioException e);
}
