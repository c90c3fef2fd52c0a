package com.ce.sdk.services;

import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;

import org.junit.Test;

public class DevicemanagerServicesTest extends SdkServiceTestSupport {

    @Test
    public void aDeviceIsRegisteredAndUnregisteredOnce() throws Exception {
        signIn();
        GCMDeviceRegisterService register = bind(GCMDeviceRegisterService.class);
        register.setGCMDeviceRegisterListener(listener(GCMDeviceRegisterListener.class));
        register.registerDevice(new DeviceRegisterRequest("push-token-1"), "device-1");
        answer("onRegisterDeviceSuccess");

        GCMDeviceUnregisterService unregister = bind(GCMDeviceUnregisterService.class);
        unregister.setGCMDeviceUnregisterListener(listener(GCMDeviceUnregisterListener.class));
        unregister.unregisterDevice("device-1");
        answer("onUnregisterDeviceSuccess");
        unregister.unregisterDevice("device-1");
        assertError("onUnregisterError", "DEVICE_NOT_FOUND");
    }
}
