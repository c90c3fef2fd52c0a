package com.ce.sdk.services.devicemanager;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of GCMDeviceUnregisterService.unregisterDevice.
 */
public interface GCMDeviceUnregisterListener {

    /**
     * Called when the device was unregistered.
     */
    void onUnregisterDeviceSuccess();

    /**
     * Called when the call fails: 1004 carries the server's code and message, 1003 the code and
     * text of a local exception.
     */
    void onUnregisterError(IncentivioException e);
}
