package com.ce.sdk.services;

import android.app.Application;

import com.ce.android.base.app.host.AppTestSupport;
import com.ce.sdk.configs.SDKContext;

import org.junit.Before;
import org.robolectric.annotation.Config;

/**
 * Base of the SDK's service tests: a plain application, with the SDK set up as the app's
 * Application would set it from its brand, against the backend stand-in.
 */
@Config(application = Application.class)
public abstract class SdkServiceTestSupport extends AppTestSupport {

    @Before
    public void configureSdk() {
        SDKContext.getContextInstance().setClientId("demo-client");
        SDKContext.getContextInstance().setClientSecret("demo-secret");
    }
}
