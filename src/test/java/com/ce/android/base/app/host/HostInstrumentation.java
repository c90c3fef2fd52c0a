package com.ce.android.base.app.host;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Robolectric's Instrumentation shadow, with a bind that creates the bound service first, so the
 * app's ServiceConnection gets the service's own binder (see {@link ServiceHost}). As on Android,
 * a service that the manifest does not declare is not bound, and a service whose onBind returns
 * null gets onNullBinding instead of onServiceConnected.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    @Override
    @Implementation
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        // As on Android, an undeclared service is not bound, and the connection is never called.
        if (!ServiceHost.isDeclared(intent)) {
            return false;
        }
        if (!ServiceHost.prepareBinding(intent)) {
            // Posted to the main looper, so onNullBinding arrives on the next idle and not during
            // bindService.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connection.onNullBinding(intent.getComponent());
                }
            });
            // The bind itself succeeded, as on Android.
            return true;
        }
        // prepareBinding has registered the service's own binder, and super hands that one to the
        // connection.
        return super.bindService(intent, connection, flags);
    }
}
