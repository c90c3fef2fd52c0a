package com.ce.sdk.services.appcompatibility;

import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of AppCompatibilityService.checkAppCompatibility.
 */
public interface AppCompatibilityListener {

    /**
     * Called with the server's verdict on this app version.
     */
    void onAppCompatibilitySuccess(AppCompatibilityResponse response);

    /**
     * Called when the check fails: 1004 carries the server's code and message, 1003 means no
     * usable reply arrived.
     */
    void onAppCompatibilityError(IncentivioException e);
}
