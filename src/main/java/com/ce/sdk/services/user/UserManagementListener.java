package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the results of UserManagementService: loading and updating the account details.
 */
public interface UserManagementListener {

    /**
     * Called with the signed-in user's details.
     */
    void onGetUserDetailsSuccess(UserDetailsResponse response);

    /**
     * Called when loading the details fails: 1004 carries the server's code and message, 1003
     * means no usable reply arrived.
     */
    void onGetUserDetailsError(IncentivioException e);

    /**
     * Called when the details were saved.
     */
    void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse response);

    /**
     * Called when saving the details fails: 1004 carries the server's code and message, 1003
     * means no usable reply arrived.
     */
    void onUpdateUserDetailsError(IncentivioException e);
}
