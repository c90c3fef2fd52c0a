package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of UpdatePasswordService.updatePassword.
 */
public interface UpdatePasswordListener {

    /**
     * Called with the server's reply when the call succeeds.
     */
    void onUpdatePasswordServiceSuccess(UpdateUserDetailsResponse response);

    /**
     * Called when the call fails: 1004 carries the server's code and message, 1003 means no
     * usable reply arrived.
     */
    void onUpdatePasswordServiceError(IncentivioException e);
}
