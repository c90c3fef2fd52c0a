package com.ce.android.base.app.host;

import android.app.Instrumentation;
import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Robolectric's Instrumentation shadow, with a bind that creates the bound service first, so the
 * app's ServiceConnection gets the service's own binder (see {@link ServiceHost}).
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
        ServiceHost.prepareBinding(intent);
        return super.getServiceConnectionDataWrapper(intent);
    }
}
