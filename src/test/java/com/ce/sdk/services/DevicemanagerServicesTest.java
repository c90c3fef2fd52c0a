/*
 * Signs in and binds the device unregister service with a listener. Unregistering a device ID the
 * backend does not hold must end in onUnregisterError with DEVICE_NOT_FOUND.
 */
package com.ce.sdk.services;

import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;

import org.junit.Test;

public class DevicemanagerServicesTest extends SdkServiceTestSupport {

    @Test
    public void unregisteringAnUnknownDeviceReachesTheErrorListener() throws Exception {
        signIn();
        GCMDeviceUnregisterService unregister = bind(GCMDeviceUnregisterService.class);
        unregister.setGCMDeviceUnregisterListener(listener(GCMDeviceUnregisterListener.class));
        unregister.unregisterDevice("device-none");
        assertError("onUnregisterError", "DEVICE_NOT_FOUND");
    }
}
