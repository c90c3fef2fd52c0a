package com.ce.sdk.services.devicemanager;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of GCMDeviceRegisterService.registerDevice.
 */
public interface GCMDeviceRegisterListener {

    /**
     * Called when the device was registered.
     */
    void onRegisterDeviceSuccess();

    /**
     * Called when the call fails: 1004 carries the server's code and message, 1003 the code and
     * text of a local exception.
     */
    void onRegisterError(IncentivioException e);
}
