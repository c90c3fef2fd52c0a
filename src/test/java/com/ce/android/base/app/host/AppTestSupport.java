package com.ce.android.base.app.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.LocalBinder;
import com.ce.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app through its screens: each test gets its own backend
 * stand-in on a free port of this machine, with the SDK pointed at it, and an {@link AppDriver}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** The seeded user of the backend stand-in. */
    protected static final String USER = "demo@example.com";
    protected static final String PASSWORD = "Password1";

    protected BackendServer backend;
    protected AppDriver app;

    @Before
    public void startBackend() {
        backend = BackendServer.start(0);
        SDKContext.getContextInstance().setBaseUrl(backend.getBaseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
        SDKContext.getContextInstance().clearAuthenticationSession();
    }

    /**
     * Launches the app from its launcher activity.
     */
    protected AppDriver launch() {
        app = AppDriver.launch();
        return app;
    }

    /**
     * Launches the app with the seeded user's credentials remembered, so that the launcher signs
     * in on its own, as after an earlier sign-in with "remember me".
     */
    protected AppDriver launchSignedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("remember_me", true)
                .putBoolean("automatic_sign_in", true)
                .putString("username", USER)
                .putString("password", PASSWORD)
                .commit();
        return launch();
    }

    /**
     * Binds an SDK service as the screens do and returns it.
     */
    protected <T> T bind(Class<T> type) {
        final Object[] service = new Object[1];
        Context context = RuntimeEnvironment.getApplication();
        context.bindService(new Intent(context, type), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((LocalBinder<?>) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ServiceHost.settle();
        return type.cast(service[0]);
    }
}
